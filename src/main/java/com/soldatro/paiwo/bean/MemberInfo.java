/*
 * Holds a member's profile reply, nested as Body, with the id, name, signature, gender, avatar and
 * phone number all kept as strings. Both the outer class and Body implement Serializable, so the
 * whole object can be put into an Intent extra or a Bundle.
 */
package com.soldatro.paiwo.bean;

import java.io.Serializable;

/**
 * 用户资料接口的返回
 */
public class MemberInfo implements Serializable {
	private Body Body;

	public Body getBody() { return Body; }

	/** 用户资料 */
	public static class Body implements Serializable {
		private String Id;
		private String Name;
		private String Signature;
		private String Gender;
		private String Header;
		private String Cellphone;

		public String getId() { return Id; }

		public String getName() { return Name; }

		public String getSignature() { return Signature; }

		public String getGender() { return Gender; }

		public String getHeader() { return Header; }

		public String getCellphone() { return Cellphone; }
	}
}
