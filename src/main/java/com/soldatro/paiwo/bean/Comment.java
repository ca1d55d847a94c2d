package com.soldatro.paiwo.bean;

/**
 * 活动评论, 与Data同样的字段
 */
public class Comment extends Data {
}
