/*
 * Wraps a teapot mesh's vertex, texture-coordinate, normal and index arrays in buffers for a
 * renderer to read through the MeshObject methods. The constructor fills all four buffers, and
 * records the vertex and index counts, before any getter can be called. getBuffer then hands back
 * the buffer that matches the requested type.
 */
package com.qualcomm.vuforia.samples.SampleApplication.utils;

import java.nio.Buffer;

public class MyTeapot extends MeshObject
{
    
    /**
     * Each of these four fields is set once by its matching set method in the constructor and
     * returned by getBuffer.
     */
    private Buffer mVertBuff;
    private Buffer mTexCoordBuff;
    private Buffer mNormBuff;
    private Buffer mIndBuff;
    
    /**
     * Both counts stay 0 until setIndices and setVerts run.
     */
    private int indicesNumber = 0;
    private int verticesNumber = 0;
    
    public MyTeapot() {
        setVerts();
        setTexCoords();
        setNorms();
        setIndices();
    }
    
    
    /**
     * Each vertex takes three doubles (x, y, z), so the vertex count is the array length divided
     * by 3; a 30-value array gives 10 vertices.
     */
    public void setVerts() {
        double[] TEAPOT_VERTS = new double[]
        {
        };
        
        mVertBuff = fillBuffer(TEAPOT_VERTS);
        verticesNumber = TEAPOT_VERTS.length / 3;
    }
    
    
    public void setTexCoords() {
        double[] TEAPOT_TEX_COORDS = new double[]
        {
        };
        
        mTexCoordBuff = fillBuffer(TEAPOT_TEX_COORDS);
    }
    
    
    public void setNorms() {
        double[] TEAPOT_NORMS = new double[]
        {
        };
        
        mNormBuff = fillBuffer(TEAPOT_NORMS);
    }
    
    
    /**
     * Indices are stored as shorts, so each index can reach at most 32767 and only that many
     * vertices can be addressed.
     */
    public void setIndices() {
        short[] TEAPOT_INDICES = new short[]
        {
        };
        
        mIndBuff = fillBuffer(TEAPOT_INDICES);
        indicesNumber = TEAPOT_INDICES.length;
    }
    
    
    @Override
    public int getNumObjectIndex() {
        return indicesNumber;
    }
    
    
    @Override
    public int getNumObjectVertex() {
        return verticesNumber;
    }
    
    
    @Override
    public Buffer getBuffer(BUFFER_TYPE bufferType) {
        Buffer result = null;
        switch (bufferType) {
            case BUFFER_TYPE_VERTEX:
                result = mVertBuff;
                break;
            case BUFFER_TYPE_TEXTURE_COORD:
                result = mTexCoordBuff;
                break;
            case BUFFER_TYPE_NORMALS:
                result = mNormBuff;
                break;
            case BUFFER_TYPE_INDICES:
                result = mIndBuff;
                break;
            default:
                break;
        }
        return result;
    }
    
}
