package com.qualcomm.vuforia.samples.SampleApplication.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Base of the AR meshes: the renderer reads each buffer by type.
 */
public abstract class MeshObject
{
    
    public enum BUFFER_TYPE
    {
        BUFFER_TYPE_VERTEX, BUFFER_TYPE_TEXTURE_COORD, BUFFER_TYPE_NORMALS, BUFFER_TYPE_INDICES
    }
    
    
    /** Copies the values as floats into a direct buffer in native byte order. */
    protected Buffer fillBuffer(double[] array)
    {
        ByteBuffer bb = ByteBuffer.allocateDirect(4 * array.length);
        bb.order(ByteOrder.nativeOrder());
        for (double d : array)
            bb.putFloat((float) d);
        bb.rewind();
        return bb;
    }
    
    
    /** Copies the indices into a direct buffer in native byte order. */
    protected Buffer fillBuffer(short[] array)
    {
        ByteBuffer bb = ByteBuffer.allocateDirect(2 * array.length);
        bb.order(ByteOrder.nativeOrder());
        for (short s : array)
            bb.putShort(s);
        bb.rewind();
        return bb;
    }
    
    
    public abstract Buffer getBuffer(BUFFER_TYPE bufferType);
    
    
    public abstract int getNumObjectVertex();
    
    
    public abstract int getNumObjectIndex();
}
