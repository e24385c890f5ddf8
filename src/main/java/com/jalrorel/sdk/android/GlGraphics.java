/*
 * Draws images, clips, filled rectangles and straight lines through OpenGL ES 1.x on an EGL window
 * surface. init must run first: it creates the context, sets screenWidth and screenHeight, and
 * uploads textures for pendingImages. Each frame starts with beginFrame and ends with endFrame,
 * which swaps buffers and sets contextLost on EGL_CONTEXT_LOST. The first drawing call runs
 * initGlState, which saves the prior GL state and picks either the GL_OES_draw_texture path or a
 * textured-quad path. Images are uploaded on demand as power-of-two textures in getTexture,
 * deletions are queued under deleteLock and flushed from getTexture, and the clip is kept in
 * clipRect and copied into the scissor box.
 */
package com.jalrorel.sdk.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Vector;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public final class GlGraphics extends Graphics {

    /**
     * Surface size in pixels, set by init; used to flip y for the scissor box and for
     * glDrawTexiOES, both of which measure from the bottom-left corner.
     */
    public static int screenWidth  = 0;
    public static int screenHeight = 0;

    /**
     * Direct native-order buffers, each holding six 2D fixed-point values pairs, allocated on the
     * first drawTexturedQuad call and reused after that.
     */
    private static IntBuffer vertexBuffer;
    private static IntBuffer texCoordBuffer;
    private static final Rect tmpRect = new Rect();
    /**
     * Holds clipRect while drawRegion or fillRect narrow it, so the previous clip can be restored
     * after drawing.
     */
    private static final Rect savedClip = new Rect();
    /**
     * Set by initGlState once it has saved and configured state; shutdown clears it so the first
     * drawing call on a new context configures GL again.
     */
    private static boolean glStateSaved = false;
    /**
     * The extension, version and renderer strings are read only once per process, even across
     * shutdown and init.
     */
    private static boolean extensionsQueried = false;
    private static final GlState glState = new GlState();
    /**
     * Cache of the texture last bound through bindTexture, used to skip repeated glBindTexture
     * calls; shutdown clears textureBound because the cached binding belongs to the destroyed
     * context.
     */
    private static int boundTexture = -1;
    private static boolean textureBound = false;
    /**
     * Selects the GL_OES_draw_texture drawing path; initGlState sets it from a server flag and the
     * extension string.
     */
    private static boolean useDrawTexture = true;
    private static boolean gl11Supported = true;
    /**
     * Twelve ints hold six vertices of two coordinates each; drawTexturedQuad fills the array with
     * positions and then reuses it for texture coordinates.
     */
    private static final int[] vertexScratch = new int[12];

    /**
     * True between the end of init and shutdown; queueTextureDelete ignores requests while it is
     * false.
     */
    public static boolean ready = false;
    private static boolean needsInit = true;

    private static GL11  gl  = null;
    private static EGL11 egl = null;
    private static EGLDisplay eglDisplay = null;
    private static EGLSurface eglSurface = null;
    private static EGLContext eglContext = null;
    private static GL11Ext glExt = null;

    public static boolean contextLost = false;

    /** for bitmap conversion */
    private static int cropRect[]       = new int[4];
    /**
     * One-element output array for glGenTextures.
     */
    private static int textures[]       = new int[1];
    private static Paint paint          = new Paint();
    private static Canvas canvas        = new Canvas();
    /**
     * Current clip in screen pixels with the translation already applied; the getClip methods
     * subtract translateX and translateY to report it in caller coordinates.
     */
    private static Rect clipRect        = new Rect(0,0,0,0);
    /**
     * The whole screen, set in init; setClip intersects with it, while clipRect intersects with
     * the current clip.
     */
    private static Rect fullClipRect    = new Rect(0,0,0,0);
    /**
     * Sizes from the last createTexture call, copied into the GlImage by getTexture right after
     * that call.
     */
    private static int texWidth         = 0;
    private static int texHeight        = 0;
    private static int imageWidth       = 0;
    private static int imageHeight      = 0;
    private static int textures1[]      = new int[1];

    /** delete queue for textures  */
    private static final int TEXTURES_TO_DELETE_QUEUE_SIZE = 100;

    /**
     * Ids waiting for glDeleteTextures; entries are added under deleteLock and the whole array is
     * deleted in one call by flushDeleteQueue.
     */
    private static int texturesToDelete[] = new int[TEXTURES_TO_DELETE_QUEUE_SIZE];
    private static int texturesToDeleteCount = 0;
    private static Object deleteLock = new Object();
    /**
     * Half of 100, so getTexture flushes once more than 50 ids are queued.
     */
    private static final int FLUSH_TEXTURE_DELETE_QUEUE_SIZE = TEXTURES_TO_DELETE_QUEUE_SIZE / 2;

    /**
     * Texture records that init uploads; access is synchronized on the vector itself.
     */
    protected static Vector pendingImages = new Vector();

    /**
     * Generates a texture id, uploads the bitmap padded to powers of two and sets the crop
     * rectangle used by glDrawTexiOES; returns -1 and logs when gl is null.
     */
    private static int createTexture(TextureInfo texInfo ) {

        int textureId = -1;

        if ( gl != null ) {

            // create a texture ID
            gl.glGenTextures( 1, textures, 0 );
            textureId = textures[0];
            gl.glBindTexture( GL10.GL_TEXTURE_2D, textureId );

            // set up filtering, wrapping and texture environment
            gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                    GL10.GL_NEAREST);
            gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                    GL10.GL_LINEAR);
            gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
                    GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
                    GL10.GL_CLAMP_TO_EDGE);
            gl.glTexEnvf( GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
                    GL10.GL_REPLACE);

            // Each side starts at 2 and doubles until it covers the image; for example, a 100x30
            // bitmap gives a 128x32 texture.
            texHeight = 2;
            texWidth = 2;

            imageWidth = texInfo.bitmap.getWidth();
            imageHeight = texInfo.bitmap.getHeight();

            while (texWidth < imageWidth) {
                texWidth <<= 1;
            }
            while (texHeight < imageHeight) {
                texHeight <<= 1;
            }

            // The image is drawn into the top-left corner of a new, larger ARGB_8888 bitmap, so
            // texture coordinates for the image run from 0 to size/texture size.
            final Bitmap bmp = Bitmap.createBitmap(texWidth,
                    texHeight, Bitmap.Config.ARGB_8888);

            canvas.setBitmap(bmp);
            canvas.drawBitmap(texInfo.bitmap, 0, 0, paint);

            GLUtils.texImage2D( GL10.GL_TEXTURE_2D, 0, bmp, 0 );

            // The crop starts at the image's last row with a negative height, which flips the draw
            // vertically; for example, a 100x30 image gives {0, 30, 100, -30}.
            cropRect[0] = 0;
            cropRect[1] = imageHeight;
            cropRect[2] = imageWidth;
            cropRect[3] = -imageHeight;

            // The padded copy is no longer needed once texImage2D has uploaded it.
            bmp.recycle();

            gl.glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, cropRect, 0);
            checkGlError("Texture Load GLError 4", false);
        } else {
            Log.e("GL", "GL is NULL");
        }
        return textureId;
    }

    /**
     * When the image is dirty and GL exists, deletes its old texture, flushes queued deletions and
     * uploads it again, then copies the new texture and image sizes into the GlImage.
     */
    private static final GlImage getTexture(final Image anImage) {

        if (texturesToDeleteCount > FLUSH_TEXTURE_DELETE_QUEUE_SIZE) {
            flushDeleteQueue();
        }

        GlImage i = (GlImage) anImage;

        if (i.dirty && gl != null) {

            if (i != null) {

                if (i.info.bitmap != null) {

                    if (i.info.textureId != -1) {
                        textures1[0] = i.info.textureId;
                        gl.glDeleteTextures(1, textures1, 0);
                    }
                    if (texturesToDeleteCount > 0)
                        flushDeleteQueue();
                    i.info.textureId  = createTexture(i.info);
                    i.texWidth  = texWidth;
                    i.texHeight = texHeight;
                    i.width  = imageWidth;
                    i.height = imageHeight;
                    i.dirty = false;

                }
            }
        }

        return i;
    }

    @Override
    public final int getClipY() {
        return clipRect.top - translateY;
    }

    /**
     * Queues an id for deletion by flushDeleteQueue; requests are ignored while not ready, and a
     * RuntimeException is thrown when all 100 slots are taken.
     */
    public final static void queueTextureDelete(int textureId) {

        if ( ready )
            synchronized( deleteLock )
            {
                if ( texturesToDeleteCount < TEXTURES_TO_DELETE_QUEUE_SIZE ) {
                    texturesToDelete[texturesToDeleteCount++] = textureId;
                } else {
                    throw new RuntimeException("texturesToDeleteQueue error! TEXTURES_TO_DELETE_QUEUE_SIZE is too small!!!");
                }
            }
    }

    /**
     * Creates the EGL display, context and window surface and makes them current. It then sets a
     * pixel orthographic projection and blending, recreates pending textures and sets ready.
     * beginFrame, endFrame and the drawing calls use gl and egl directly, so this must run first.
     */
    public static void init(SurfaceHolder holder, int width, int height) {

        Log.d("OGL_GRAPHX","MidletOGL_init");
        egl = (EGL11) EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(eglDisplay, new int[2]);

        // Requests a config with no depth buffer; only the first matching config is used.
        int[] configSpec = {
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_NONE };

        EGLConfig[] configs = new EGLConfig[1];
        int[] num_config = new int[1];
        egl.eglChooseConfig(eglDisplay, configSpec, configs, 1, num_config);
        EGLConfig config = configs[0];
        eglContext = egl.eglCreateContext(eglDisplay, config, EGL10.EGL_NO_CONTEXT, null);
        eglSurface = egl.eglCreateWindowSurface(eglDisplay, config, holder, null);
        egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);

        gl = (GL11) eglContext.getGL();
        glExt = (GL11Ext) gl;

        // Throws a RuntimeException if context setup left a GL error.
        checkGlError("initGL",true);

        screenWidth = width;
        screenHeight = height;

        fullClipRect.set(0,0,screenWidth, screenHeight);

        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthox(0, width, 0, height, 0, 1);

        gl.glShadeModel(GL10.GL_FLAT);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4x(0, 0, 0, 0);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

        gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        gl.glShadeModel(GL10.GL_FLAT);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_DITHER);
        gl.glDisable(GL10.GL_LIGHTING);

        checkGlError("GL setScreenSize", true);

        // Create all pending textures
        texturesToDeleteCount = 0;
        // Textures are recreated only for records that hold a bitmap and a non-negative id; the
        // delete queue was emptied just above, so ids queued earlier are dropped rather than
        // deleted.
        synchronized(pendingImages) {
            int n = pendingImages.size();
            if ( n > 0 ) {
                for(int i=0;i< n;i++) {
                    Object obj = pendingImages.get(i);
                    if ( obj != null ) {
                        TextureInfo info = (TextureInfo) obj;
                        if ( info.bitmap != null && info.textureId >= 0 ) {
                            info.textureId = createTexture(info);
                        }
                    }
                }
            }
        }

        ready = true;
    }

    /**
     * Draws two triangles covering width x height from the current modelview origin. Texture
     * coordinates stop at srcWidth/texWidth and srcHeight/texHeight, which skips the padding.
     * mirror swaps the s values to flip the image horizontally.
     */
    private static void drawTexturedQuad(final GlImage i,
            final int width,
            final int height,
            final int srcWidth,
            final int srcHeight,
            final boolean mirror) {

        if ( vertexBuffer == null ) {
            ByteBuffer vbb = ByteBuffer.allocateDirect(4 * 3 * 4);
            vbb.order(ByteOrder.nativeOrder());
            vertexBuffer = vbb.asIntBuffer();

            ByteBuffer tbb = ByteBuffer.allocateDirect(4 * 3 * 4);
            tbb.order(ByteOrder.nativeOrder());
            texCoordBuffer = tbb.asIntBuffer();
        }

        // two triangles in 16.16 fixed point
        int h1 = height << 16;
        int w1 = width << 16;

        // The triangles are (0,h)(0,0)(w,0) and (0,h)(w,0)(w,h); shifting by 16 gives GL_FIXED
        // values, so 64 pixels becomes 0x400000.
        vertexScratch[0] = 0;
        vertexScratch[1] = h1;

        vertexScratch[2] = 0;
        vertexScratch[3] = 0;

        vertexScratch[4] = w1;
        vertexScratch[5] = 0;

        vertexScratch[6] = 0;
        vertexScratch[7] = h1;

        vertexScratch[8] = w1;
        vertexScratch[9] = 0;

        vertexScratch[10] = w1;
        vertexScratch[11] = h1;

        vertexBuffer.position(0);
        vertexBuffer.put(vertexScratch);
        vertexBuffer.position(0);

        int textureId = i.info.textureId;

        int texW = i.texWidth;
        int texH = i.texHeight;

        int s0;
        int t0;
        int s1;
        int t1;

        // Coordinates are 16.16 fractions: a 100-wide source in a 128-wide texture gives s =
        // (100<<16)/128 = 51200, which is 0.78125. In the mirrored case s0 and s1 trade values.
        if ( mirror ) {
            s1 = 0 / texW;
            t1 = 0 / texH;
            s0 = (srcWidth << 16) / texW;
            t0 = (srcHeight << 16) / texH;
        }
        else {
            s0 = 0 / texW;
            t1 = 0 / texH;
            s1 = (srcWidth << 16) / texW;
            t0 = (srcHeight << 16) / texH;
        }

        // Texture coordinates follow the vertex order above, so t = 0 goes with y = 0, which the
        // top-down projection of the quad path places at the top.
        vertexScratch[0] = s0;
        vertexScratch[1] = t0;

        vertexScratch[2] = s0;
        vertexScratch[3] = t1;

        vertexScratch[4] = s1;
        vertexScratch[5] = t1;

        vertexScratch[6] = s0;
        vertexScratch[7] = t0;

        vertexScratch[8] = s1;
        vertexScratch[9] = t1;

        vertexScratch[10] = s1;
        vertexScratch[11] = t0;

        texCoordBuffer.position(0);
        texCoordBuffer.put(vertexScratch);
        texCoordBuffer.position(0);

        // Relies on the vertex and texture-coordinate client arrays, which initGlState enables
        // only on the quad path.
        gl.glVertexPointer(2, GL10.GL_FIXED, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, texCoordBuffer);
        bindTexture(textureId);
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);
    }

    /**
     * Returns true when glGetError reports no error; otherwise logs the error (-1 when gl is null)
     * and either throws or returns false.
     */
    private static boolean checkGlError( String msg, boolean throwing_exception )
    {
        int glError = -1;

        if ( gl != null ) {
            glError = gl.glGetError();
            if ( glError == 0  )
                return true;
        }

        Log.e("OGL_GRAPHX", msg + " error: " + glError);

        if ( throwing_exception )
            throw new RuntimeException("MidletOGL " + msg + " error: " + glError);
        return false;
    }

    /**
     * Calls glBindTexture only when the id differs from the cached one or nothing is cached.
     */
    private static void bindTexture(int texture) {
        if (texture != boundTexture || textureBound == false) {
            boundTexture = texture;
            textureBound = true;
            gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        }
    }

    /**
     * Clears the screen, scissors to the full screen and resets clipRect, so a clip set during one
     * frame does not carry into the next.
     */
    public static final void beginFrame() {

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glEnable(GL10.GL_SCISSOR_TEST);
        gl.glScissor(0, 0, GlGraphics.screenWidth, GlGraphics.screenHeight);

        clipRect.set(fullClipRect);
    }

    /**
     * Swaps buffers and sets contextLost when EGL reports a lost context; nothing in this class
     * clears that flag.
     */
    public static final void endFrame() {

        gl.glDisable(GL10.GL_SCISSOR_TEST);

        egl.eglSwapBuffers(eglDisplay, eglSurface);

        int error = egl.eglGetError();
        if (error == EGL11.EGL_CONTEXT_LOST) {
            System.out.println("EGL11.EGL_CONTEXT_LOST");
        	contextLost = true;
        }
    }

    /**
     * Deletes every queued id in one call under deleteLock and empties the queue; needs a live gl.
     */
    private static void flushDeleteQueue() {
        synchronized( deleteLock ) {
            if (texturesToDeleteCount > 0) {
                gl.glDeleteTextures(texturesToDeleteCount, texturesToDelete, 0);
                texturesToDeleteCount = 0;
            }
        }
    }

    /**
     * Releases the EGL surface and context and terminates the display. Clearing glStateSaved and
     * textureBound makes the next drawing calls configure and bind again instead of reusing cached
     * values.
     */
    public static void shutdown() {
        ready = false;
        egl.eglMakeCurrent( eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT );
        egl.eglDestroySurface(eglDisplay, eglSurface);
        egl.eglDestroyContext(eglDisplay, eglContext);
        egl.eglTerminate(eglDisplay);
        gl = null;
        glStateSaved = false;
        textureBound = false;
    }

    /**
     * Converts clipRect from a top-left origin to glScissor's bottom-left origin; on a 480-high
     * screen, a clip at top 100 with height 50 gives y = 480 - 100 - 50 = 330.
     */
    private static void applyClip () {
        gl.glScissor(
                clipRect.left,
                screenHeight - clipRect.top - clipRect.height(),
                clipRect.width(),
                clipRect.height());
    }

	/**
	 * Runs on the first drawing call after init. It pushes the modelview, projection and texture
	 * matrices, records the current GL state in glState, configures one of the two drawing paths
	 * and applies the full-screen clip.
	 */
	private static void initGlState() {
        if( !needsInit || glStateSaved || (gl == null) )   return;

        if (!extensionsQueried) {
            // Appending to a string turns a null result into the text null, so the contains checks
            // below cannot throw.
            String sGl = "";	sGl += gl.glGetString(GL10.GL_EXTENSIONS);
            String sGlv = "";	sGlv += gl.glGetString(GL10.GL_VERSION);
            String sGlr = "";	sGlr += gl.glGetString(GL10.GL_RENDERER);
            boolean glSound = sGlr.contains("PixelFlinger");
            boolean gl10 = sGlv.contains("1.0");
            boolean glb = !glSound && (!gl10 || sGl.contains("vertex_buffer_object"));

            String result = "";
            result += glSound ? "1" : "0";
            result += gl10 ? "1" : "0";
            result += glb ? "1" : "0";
            result += gl11Supported ? "1" : "0";

            // The draw-texture path needs both the gl_tex_oes flag, which defaults to true, and
            // the GL_OES_draw_texture extension; gl11Supported becomes false when the version
            // string contains 1.0.
            useDrawTexture = ServerConfig.getFlag("gl_tex_oes", true) && sGl.contains("GL_OES_draw_texture");
            gl11Supported = !gl10;

            if (!gl11Supported) Log.e("[GL]", "OpenGL 1.0 in not supported!");

            extensionsQueried = true;
        }

        // save the current GL state
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        gl.glMatrixMode(GL10.GL_TEXTURE);
        gl.glPushMatrix();
        gl.glLoadIdentity();

        // Viewport and scissor box are copied out of the shared scratch array because each later
        // query overwrites it.
        gl.glGetIntegerv(GL11.GL_VIEWPORT, glState.scratch, 0);
        System.arraycopy(glState.scratch, 0, glState.viewport, 0, glState.viewport.length);
        gl.glGetIntegerv(GL11.GL_MATRIX_MODE, glState.scratch, 0);
        glState.matrixMode = glState.scratch[0];
        glState.blendEnabled = gl.glIsEnabled(GL10.GL_BLEND);
        gl.glGetIntegerv(GL11.GL_BLEND_SRC, glState.scratch, 0);
        glState.blendSrc = glState.scratch[0];
        gl.glGetIntegerv(GL11.GL_BLEND_DST, glState.scratch, 0);
        glState.blendDst = glState.scratch[0];
        glState.texture2dEnabled = gl.glIsEnabled(GL10.GL_TEXTURE_2D);
        gl.glGetIntegerv(GL10.GL_PERSPECTIVE_CORRECTION_HINT, glState.scratch, 0);
        glState.perspectiveHint = glState.scratch[0];
        gl.glGetIntegerv(GL11.GL_SHADE_MODEL, glState.scratch, 0);
        glState.shadeModel = glState.scratch[0];
        glState.depthTestEnabled = gl.glIsEnabled(GL10.GL_DEPTH_TEST);
        glState.ditherEnabled = gl.glIsEnabled(GL10.GL_DITHER);
        glState.lightingEnabled = gl.glIsEnabled(GL10.GL_LIGHTING);
        gl.glGetIntegerv(GL11.GL_TEXTURE_BINDING_2D, glState.scratch, 0);
        glState.textureBinding = glState.scratch[0];
        gl.glGetIntegerv(GL11.GL_FRONT_FACE, glState.scratch, 0);
        glState.frontFace = glState.scratch[0];
        glState.cullFaceEnabled = gl.glIsEnabled(GL10.GL_CULL_FACE);
        glState.scissorTestEnabled = gl.glIsEnabled(GL10.GL_SCISSOR_TEST) ;
        gl.glGetIntegerv(GL11.GL_SCISSOR_BOX, glState.scratch, 0);
        System.arraycopy(glState.scratch, 0, glState.scissorBox, 0, glState.scissorBox.length);

        // Draw-texture path: bottom-up projection matching window coordinates, and all client
        // arrays disabled because glDrawTexiOES uses none of them.
        if (useDrawTexture) {
            // GL_OES_draw_texture
            gl.glViewport(0, 0, screenWidth, screenHeight);
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            gl.glOrthox(0, screenWidth, 0, screenHeight, 0, 1);

            gl.glEnable(GL10.GL_BLEND);
            // A GL_ONE source factor adds source colors without scaling them by alpha, unlike the
            // GL_SRC_ALPHA factor set in init.
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
            gl.glShadeModel(GL10.GL_FLAT);
            gl.glDisable(GL10.GL_DEPTH_TEST);
            gl.glDisable(GL10.GL_DITHER);
            gl.glDisable(GL10.GL_LIGHTING);
            gl.glFrontFace(GL10.GL_CCW);
            gl.glEnable(GL10.GL_SCISSOR_TEST);

            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
            gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        } else {
            // no GL_OES_draw_texture
            gl.glViewport(0, 0, screenWidth, screenHeight);
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            GLU.gluOrtho2D(gl, 0, screenWidth, screenHeight, 0);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();

            gl.glDisable(GL10.GL_DITHER);
            gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_FASTEST);
            gl.glEnable(GL10.GL_SCISSOR_TEST);
            gl.glClearColor(0, 0, 0, 1);

            gl.glEnable(GL10.GL_CULL_FACE);
            gl.glShadeModel(GL10.GL_SMOOTH);

            gl.glFrontFace(GL10.GL_CW);
            gl.glDisable(GL10.GL_DEPTH_TEST);
            gl.glDisable(GL10.GL_LIGHTING);

            //setup Alpha
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

            gl.glEnable(GL10.GL_TEXTURE_2D);

            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
            gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);

        }

        // Every configured context starts with the full-screen clip.
        clipRect.set(fullClipRect);
        applyClip();

        glStateSaved = true;
    }

	/**
	 * Replaces the clip with the translated rectangle intersected with the screen; for example,
	 * translate (10,20) and setClip(0,0,50,50) give (10,20)-(60,70). A negative size or an empty
	 * intersection gives a 1x1 clip at the origin.
	 */
	@Override
    public final void setClip( int left, int top, int width,
            int height ) {
        if (!glStateSaved) {
            initGlState();
        }
        int a = translateX+left;
        int b = translateY+top;
        tmpRect.set(a, b, a + width, b + height);
        if (width < 0 || height < 0 ||
                !clipRect.setIntersect(fullClipRect, tmpRect)) {
            clipRect.set(0, 0, 1, 1);
        }
        applyClip();
    }

    /**
     * Applies the translation and anchor, then draws the whole image, either with glDrawTexiOES or
     * as a quad translated under a pushed modelview matrix.
     */
    @Override
    public final void drawImage(final Image img, int x_, int y_, int anchor) {
        if (img==null) throw new NullPointerException("Image is null");
        if (!glStateSaved) {
            initGlState();
        }
        final GlImage image = getTexture(img);
        if (image != null) {

            x_ += translateX;
            y_ += translateY;
            // horizontal center / right
	        if ((anchor & HCENTER) == HCENTER) {
	            x_ -= img.getWidth()>>1;
	        } else if ((anchor & RIGHT) == RIGHT) {
	            x_ -= img.getWidth();
	        }
	        // vertical center / bottom
	        if ((anchor & VCENTER) == VCENTER) {
	            y_ -= img.getHeight()>>1;
	        } else if ((anchor & BOTTOM) == BOTTOM) {
	            y_ -= img.getHeight();
	        }

            if (useDrawTexture) {
                bindTexture(image.info.textureId);
                // glDrawTexiOES measures y from the bottom: on a 480-high screen, a 40-high image
                // at y 100 is drawn at 480 - 100 - 40 = 340.
                int screenY = screenHeight - y_ - image.height;
                glExt.glDrawTexiOES (x_,screenY, 0,
                        image.width,
                        image.height);
            } else {

                gl.glMatrixMode(GL10.GL_MODELVIEW);
                gl.glPushMatrix();
                gl.glLoadIdentity();
                gl.glTranslatex(x_ << 16, y_ << 16, 0);

                drawTexturedQuad(image, image.width, image.height,
                        image.width, image.height, false);

                gl.glPopMatrix();
            }
        }
    }
    /**
     * Working values for drawRegion, kept as instance fields and reassigned on each call before
     * use.
     */
    private int destX = 0, destY = 0, regionWidth = 0, regionHeight = 0,
    	rotation = 0;
    private boolean mirror = false;
    private int xOffset = 0, tmpSwap = 0;
    /**
     * Draws a width x height region at (x,y) of the image at (dx,dy). The whole texture is placed
     * so the region lands on the destination. The clip is narrowed to that destination, so only
     * the region shows.
     */
    @Override
    public final void drawRegion( Image img,
            int x, int y, int width, int height, int transform, int dx, int dy, int anchor) {

	    if (!glStateSaved) {
	        initGlState();
	    }
	    final GlImage image = getTexture(img);
	    if (image != null) {

	        dx += translateX;
	        dy += translateY;

	        int imgWidth = width;
	        int imgHeight = height;

	        // transforms 4..7 turn the region by 90 or 270 degrees
	        if ( transform == 5
	        		|| transform == 7
	        		|| transform == 6
	        		|| transform == 4 ) {

	        	// The anchor uses the turned size, so a 20x10 region with transform 5 is anchored
	        	// as 10x20.
	        	imgWidth = height;
	        	imgHeight = width;
	        }

	        // horizontal center / right
	        if ((anchor & HCENTER) == HCENTER) {
	            dx -= imgWidth>>1;
	        } else if ((anchor & RIGHT) == RIGHT) {
	            dx -= imgWidth;
	        }
	        // vertical center / bottom
	        if ((anchor & VCENTER) == VCENTER) {
	            dy -= imgHeight>>1;
	        } else if ((anchor & BOTTOM) == BOTTOM) {
	            dy -= imgHeight;
	        }

	        if (useDrawTexture && transform != 0) {
	            Log.e("OGL_GRAPHX", "ERR transform=" + transform);
	        }

	        destX = dx;
	        destY = dy;

	        regionWidth = width;
	        regionHeight = height;

	        // region rotation and mirroring
	        this.rotation = 0;
	        mirror = false;
	        xOffset = 0;
	        tmpSwap = 0;

	        // horizontal shift applied when the region is mirrored
	        xOffset = (x - (img.getWidth()>>1) << 1) + width;

	        // transform: 0 none, 2 mirrored; 5, 7 by 90; 6, 4 by 270; 3, 1 by 180 (7, 4, 1 mirrored)
	        if ( transform == 0 || transform == 2) {
	        	// Subtracting the region origin offsets the whole image; a region at x 32 drawn at
	        	// dx 100 places the image at 68.
	        	destX -= x;
	        	destY -= y;

	            if ( transform == 2 ) {
	                mirror = true;
	                // When mirrored, the region sits at imageWidth - x - width, and xOffset = (x -
	                // imageWidth/2)*2 + width compensates. For a 128-wide image, a region at x 32
	                // of width 32 and dx 100 give xOffset -32 and destX 36, which equals 100 -
	                // (128 - 32 - 32).
	                destX += xOffset;
	            }
	        }
	        else if ( transform == 5 || transform == 7) {
	            this.rotation = 90;

	            // glRotatex is applied before glTranslatex, so the translation is given in the
	            // rotated frame, where the destination (dx,dy) for 90 degrees becomes (dy,-dx).
	            tmpSwap = destX;
	            destX = destY;
	            destY = -tmpSwap;

	            destX -= x;
	            destY -= (y + height);

	            // The clip size swaps because the region appears turned on screen.
	            regionWidth = height;
	            regionHeight = width;

				if ( transform == 7) {
				    mirror = true;
	                destX += xOffset;
				}
	        }
	        else if ( transform == 6 || transform == 4) {
	            this.rotation = 270;

	            tmpSwap = destX;
	            // For 270 degrees, the destination (dx,dy) becomes (-dy,dx) in the rotated frame.
	            destX = -destY;
	            destY = tmpSwap;

	            destX -= (x + width);
	            destY -= y;

				regionWidth = height;
	            regionHeight = width;

				if ( transform == 4 ) {
				    mirror = true;
	                destX += xOffset;
				}
	        }
	        else if ( transform == 3 || transform == 1) {
	            this.rotation = 180;

	            // For 180 degrees both coordinates are negated in the rotated frame.
	            destX = -destX;
	            destY = -destY;

	            destX -= (x + width);
	            destY -= (y + height);

				if ( transform == 1 ) {
				    mirror = true;
	                destX += xOffset;
				}
	        }

	        // clip to the destination region
	        savedClip.set(clipRect);
	        // Translation is removed here because clipRect adds it again; the clip saved just
	        // above is restored after drawing.
	        clipRect(dx - translateX, dy - translateY, regionWidth, regionHeight);

	        if (useDrawTexture) {
                bindTexture(image.info.textureId);
	            // The whole image is placed at dx - x, dy - y so the region lands on the
	            // destination and the narrowed clip hides the rest.
	            int screenX = dx - x;
	            int screenY = screenHeight - (dy - y) - image.height;

                glExt.glDrawTexiOES (screenX,
                		screenY, 0,
                		image.width,
                		image.height);
	        } else {

	            gl.glMatrixMode(GL10.GL_MODELVIEW);
	            gl.glPushMatrix();

	            // Rotation is multiplied first, so the translation below is measured in the
	            // rotated frame.
	            if (rotation != 0) {
	                gl.glRotatex(rotation << 16, 0, 0, 1 << 16);
	            }

	            gl.glTranslatex(destX << 16, destY << 16, 0);

	            drawTexturedQuad(image, image.width, image.height,
	            		image.width, image.height, mirror);

	            gl.glPopMatrix();
	        }

	        clipRect.set(savedClip);
	        applyClip();
	    }
	}

	@Override
    public final int getClipHeight() {
        return clipRect.height();
    }

    /**
     * Intersects the current clip with the translated rectangle; a negative size or an empty
     * result gives a 1x1 clip at the origin.
     */
    @Override
    public final void clipRect(int left, int top, int width, int height) {
        if (!glStateSaved) {
            initGlState();
        }
        int a = translateX+left;
        int b = translateY+top;
        tmpRect.set(a, b, a + width, b + height);
        if (width < 0 || height < 0 ||
                !clipRect.setIntersect(clipRect, tmpRect)) {
            clipRect.set(0, 0, 1, 1);
        }
        applyClip();
    }

    @Override
    public final int getClipX() {
        return clipRect.left - translateX;
	}

    /**
     * Fills by narrowing the clip to the rectangle and calling glClear, which the scissor box
     * limits; the clear color and the previous clip are restored afterwards.
     */
    @Override
    public final void fillRect(int x, int y, int w, int h) {
        if (!glStateSaved) {
            initGlState();
        }
        savedClip.set(clipRect);
        clipRect(x, y, w, h);

        // fill clip area only
        int color = currentPaint.getColor();

        // Only the RGB bytes are used; for example, 0xFF8040 gives 255, 128 and 64, which become
        // about 1.0, 0.50 and 0.25.
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;

        gl.glClearColor(r / 255.0f, g / 255.0f, b / 255.0f, 0);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        //reset bg color
        gl.glClearColorx(0,0,0,0);

        clipRect.set(savedClip);
        applyClip();
    }

	@Override
    public final int getClipWidth() {
	    return clipRect.width();
    }

    @Override
    public final void drawLine(int x1, int y1, int x2, int y2) {
        if (!glStateSaved) {
            initGlState();
        }
        // only horizontal or vertical lines, which can be drawn as a filled rectangle
        if ( x2 != x1 && y1 != y2 ) {
            Log.d("OGL_GRAPHX", "can't drawLine("+x1+", "+y1+", "+x2+", "+y2+")");
        } else {
            // A zero span becomes 1 so the line is one pixel thick; for example, (5,10)-(5,3)
            // fills a 1x7 rectangle at (5,3).
            int width = Math.abs(x2-x1);
            int height = Math.abs(y2-y1);
            if(width == 0) width = 1;
            if(height == 0) height = 1;
            fillRect(Math.min(x1, x2), Math.min(y1, y2), width, height);
        }
    }

}
