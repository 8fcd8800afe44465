/*
 * Renderer for a GLTextureView that hands each frame to the SCDevice singleton to draw the chosen
 * device channel. Callers set the device with setRenderDevice, the size with setmWidth and
 * setmHeight, and the scale mode with setType. Until setRenderDevice runs, dvrId and channel stay
 * -1.
 */
package com.client.rxcamview.customwidget;

import android.opengl.GLES20;

import com.client.rxcamview.network.SCDevice;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLRender implements GLTextureView.Renderer{
	private int mWidth ;
	private int mHeight;
	private int videoScale;
	private SCDevice scDevice = null;
	private int dvrId = -1;
	private int channel = -1;
	public boolean clearScreen = true;
	public OpenGLRender(){
		scDevice = SCDevice.getInstance();
		scDevice.init();
	}

	@Override
	public boolean onDrawFrame(GL10 gl){
		int x = 0;
		int y = 0;

		int w = mWidth;
		int h = mHeight;
		// While the side menu is open the picture shifts down by 1% of the height, e.g. 10 pixels
		// for a height of 1000; width and height stay the same.
		if( ResideMenu.isOpened ) {
			x = 0;
			y = (int) (mHeight *  0.01);
			w = mWidth;
			h = mHeight;
		}else{
			x=0;y=0;
			w = mWidth;
			h = mHeight;
		}
		scDevice.render(dvrId, channel,clearScreen,x,y,w,h, videoScale);
		return true;
	}
	public void setRenderDevice(int dvrId , int channel ){
		this.dvrId = dvrId;
		this.channel = channel;
	}

	public int getDeviceId( ){
		return dvrId;
	}

	public int getDeviceChannel( ){
		return channel;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		clearScreen = false;
		// The viewport uses the size stored by the setters, not the width and height passed in.
		GLES20.glViewport(0, 0,mWidth,mHeight);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)  { 
		clearScreen = false;
		scDevice.opengl2Init();
	}
	@Override
	public void onSurfaceDestroyed()  { 

	}
	public void setType(int videoScale) {		
		this.videoScale = videoScale;
		GLES20.glFlush();
	}
	public int getmWidth() {
		return mWidth;
	}
	public void setmWidth(int mWidth) {
		this.mWidth = mWidth;
	}
	public int getmHeight() {
		return mHeight;
	}
	public void setmHeight(int mHeight) {
		this.mHeight = mHeight;
	}

}
