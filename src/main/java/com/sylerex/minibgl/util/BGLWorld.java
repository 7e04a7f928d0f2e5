package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglAmbientLight;
import com.sylerex.opengles.MiniBgl;

/**
 * <p>A World contains 3D-objects (BGLObject).
 * Multiple Worlds can be created for changing scenes.
 */
public class BGLWorld extends BGLHandle {


	private static final String TAG = "BGLWorld";
	private String		mName;
	boolean isCommonWorld;
	
	/**
	 * @deprecated use BGLWorld(boolean visible) instead of this constructor.
	 * @param world do not care
	 */
	@Deprecated
	public BGLWorld( BGLWorld world ) {
		mName = "No Name";
		this.isCommonWorld = false;
	}
	
	/**
	 * <p>Create a new BGLWorld</p>
	 * @param visible Specifies the visibility state of the new world.
	 * 		  A visible world will be rendered on the screen.
	 */
	public BGLWorld( boolean visible ) {
		mName = "No Name";
		this.isCommonWorld = false;
		// The native call sets this object's handle; its result is not checked.
		MiniBgl.bglNewWorld( visible ? 1 : 0, this );
	}	
	
	/**
	 * <p>Specifies the name of the world.</p>
	 * @param name Name of the world.
	 */
	public void setName( String name ) {
		mName = name;
	}
	
	/**
	 * <p>Get the world's name.</p>
	 * @return BGLWorld's name.
	 */
	public String getName() {
		return mName;
	}
	
	/**
	 * <p>Specify the world as common or not.<p>
	 * @param isCommon If true, set the world as common world. Or set it as specific world.
	 */
	public void setCommonWorld(boolean isCommon){
		this.isCommonWorld = isCommon;
	}
	
	/**
	 * <p>Indicates that the world is common world or not.</p>
	 * @return Return true , if this is common world. Or return false, if this is specific world. 
	 * 			By default, return false.
	 */
	public boolean isCommonWorld(){
		return this.isCommonWorld;
	}
		
	/**
	 * <p>Render a world using a specific camera.</p>
	 * @param camera A camera that is used to render the world.
	 */
	public void render( BGLCamera camera ) {
		MiniBgl.bglRenderWorld( camera, this );
	}
	
	/**
	 * <p>Destroy this world, all resources that created for this world
	 * will also be destroyed.
	 * </p>
	 */
	public void delete() {
		// The Java object stays usable afterwards but its handle refers to a destroyed world.
		MiniBgl.bglDeleteWorld( this );
	}
	
	/**
	 * <p>Specifies the world ambient color and multiplier.</p>
	 * @param r Red component of the color, clamped to the range 0 to 255.
	 * @param g Green component of the color, clamped to the range 0 to 255.
	 * @param b Blue component of the color, clamped to the range 0 to 255.
	 * @param multiplier A floating point value, for extra scalar uniform color value.
	 * @return true if success, false otherwise.
	 */
	public boolean setAmbientLight( int r, int g, int b, float multiplier )
	{
		BglAmbientLight amb = new BglAmbientLight();
		// Values are clamped to 0..255 before the byte cast, so 255 is stored as byte -1, which
		// holds the same bits.
		amb.m_Color.m_R = (byte)Math.max(0, Math.min( r, 255 ) );
		amb.m_Color.m_G = (byte)Math.max(0, Math.min( g, 255 ) );
		amb.m_Color.m_B = (byte)Math.max(0, Math.min( b, 255 ) );
		// The multiplier is sent as a fixed point value, so values outside that range or finer
		// than its precision are lost.
		amb.m_Multiplier = MiniBgl.EGL_FixedFromFloat( multiplier );
		// The native call returns 0 on success.
		return MiniBgl.bglSetWorldAmbientLight(this, amb ) == 0;
	}
	
}
