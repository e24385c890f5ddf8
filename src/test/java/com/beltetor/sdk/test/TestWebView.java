package com.beltetor.sdk.test;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Looper;
import android.test.ActivityInstrumentationTestCase2;
import android.webkit.WebView;

import com.beltetor.sdk.comm.CommContext;
import com.beltetor.sdk.comm.CommManager;
import com.beltetor.sdk.rewards.GetJarJavaScriptInterface;
import com.beltetor.sdk.rewards.GetJarWebViewActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TestWebView extends ActivityInstrumentationTestCase2 {
	private CommContext _commContext = null;
	private GetJarWebViewActivity _activity = null;
	
	@SuppressWarnings("deprecation")
	public TestWebView() {
		super("com.beltetor.sdk.rewards", GetJarWebViewActivity.class);
	}
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();

		//Fetch the android shared prefs for tracking our GetJar user info
		final SharedPreferences prefs = getInstrumentation().getContext().getSharedPreferences("GetJarClientPrefs",
				Context.MODE_PRIVATE);
		final Editor edit = prefs.edit();
		edit.putString("Token", "YOUR_PARTNER_KEY");
		edit.commit();
		
		_commContext = CommManager.createContext("YOUR_PARTNER_KEY", getInstrumentation().getContext(), null, false);
		final String commContextID = _commContext.getCommContextId();

		final Intent intent = new Intent(getInstrumentation().getContext(), GetJarWebViewActivity.class);
		intent.putExtra("id", "test_app_id");
		intent.putExtra("name", "test_product_name");
		intent.putExtra("description", "test_product_description");
		intent.putExtra("price", 10L);
		// Links the activity to the context created above through its id.
		intent.putExtra("getjarContext", commContextID);
		intent.putExtra("sdkUrl", "http://sdk-sandbox.example/");
		
		// This must come before getActivity(), which launches the activity with this intent on its
		// first call and returns the same instance afterwards.
		setActivityIntent(intent);
		_activity = (GetJarWebViewActivity) this.getActivity();

		System.out.println("\r\n#####################################################");
	}
	
	public void testFailurePageLoading()
	{
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		
		try {
			//STEP 1: get access to the webView on the activity (this will allow us to update properties)
			// do this using reflection
			final Field wv = GetJarWebViewActivity.class.getDeclaredField("mWebView");
			// This only checks that the field exists: getDeclaredField throws if it is renamed,
			// which fails the test.
			wv.setAccessible(true);
		} catch (Throwable t) {
			throw TestWebView.<RuntimeException>sneakyRethrow(t);
		}
	}
	
	public void testLoadUrlInWebView()
	{
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		
		try {
			//STEP 1: get access to the webView on the activity (this will allow us to update properties)
			// do this using reflection
			final Field wv = GetJarWebViewActivity.class.getDeclaredField("mWebView");
			wv.setAccessible(true);
			
			// The WebView and activity are held in finals so both runnables below can use them.
			final WebView wvInstance = (WebView) wv.get(_activity);
			final GetJarWebViewActivity activity = _activity;
			// Holds the first failure of either runnable, so the test fails on it at the end.
			final Throwable[] failure = { null };
			
			final Runnable r = new Runnable() {
				@Override
				public void run() {
					try {
						final Method m = GetJarWebViewActivity.class.getDeclaredMethod("loadUrlInWebView", new Class[] { WebView.class, String.class });
						m.setAccessible(true);
						
						m.invoke(activity, new Object[] { wvInstance, "http://www.google.com" });
					} catch (Exception e) {
						// Failures inside the runnables are printed and kept for the check at the
						// end of the test.
						e.printStackTrace();
						failure[0] = e;
					}
				}
			};
			
			@SuppressWarnings("deprecation")
			final Handler handler = new Handler(Looper.getMainLooper());
			// This first call runs on the main looper. The sleep only gives it time to run; nothing
			// waits for it, and only a failure it records by the end is checked.
			handler.post(r);
			Thread.sleep(2000);
			
			final Runnable r2 = new Runnable() {
				@Override
				public void run() {
					try {
						final Method m = GetJarWebViewActivity.class.getDeclaredMethod("loadUrlInWebView", new Class[] { WebView.class, String.class });
						m.setAccessible(true);
						
						m.invoke(activity, new Object[] { wvInstance, "http://www.google.com" });
					} catch (Exception e) {
						e.printStackTrace();
						failure[0] = e;
					}
				}
			};
			
			// The same call is made here from a plain background thread rather than the main
			// looper.
			Thread threadToUse = new Thread(r2);
			threadToUse.start();
			
			// Nothing joins this thread, so the test may end while the call is still running.
			Thread.sleep(2000);
			if (failure[0] != null) {
				throw failure[0];
			}
		} catch (Throwable t) {
			throw TestWebView.<RuntimeException>sneakyRethrow(t);
		}
	}
	
	public void testWebViewJavaScriptInterface() {
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

		try {
			//first get the real javascript interface object that we can communicate with
	        final Field javaScriptInterfaceF = GetJarWebViewActivity.class.getDeclaredField("mJavaScriptInterface");
	        javaScriptInterfaceF.setAccessible(true);
	    	// This is the activity's own instance, so the calls below act on the live activity
	    	// from the test thread.
	    	final GetJarJavaScriptInterface jJavaScriptInterface = (GetJarJavaScriptInterface) javaScriptInterfaceF.get(_activity);
	        
			//reloadView(true)
	        jJavaScriptInterface.reloadView(true);
	        System.out.println("reloadView(true) finished");
	        
	        //reloadView(false)
	        jJavaScriptInterface.reloadView(false);
	        System.out.println("reloadView(false) finished");

			_commContext.waitForAuthorization();
			_commContext.waitForUserAccess();
			_commContext.waitForUserDevice();
		} catch (Throwable t) {
			throw TestWebView.<RuntimeException>sneakyRethrow(t);
		}
	}
	
	public void testWebViewJavaScriptInterfaceMultiReauth() {
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

		try {
			//first get the real javascript interface object that we can communicate with
	        final Field javaScriptInterfaceF = GetJarWebViewActivity.class.getDeclaredField("mJavaScriptInterface");
	        javaScriptInterfaceF.setAccessible(true);
	    	final GetJarJavaScriptInterface jJavaScriptInterface = (GetJarJavaScriptInterface) javaScriptInterfaceF.get(_activity);
	        
	        //simulate multiple re-authorization
	        for(int i = 0; i < 10; i++){
	        	//reloadView(true)
	        	jJavaScriptInterface.reloadView(true);
	        	System.out.println("reloadView(true) finished");
	        }

			// The waits start only after all ten reauthorization calls have returned.
			_commContext.waitForAuthorization();
			_commContext.waitForUserAccess();
			_commContext.waitForUserDevice();
		} catch (Throwable t) {
			throw TestWebView.<RuntimeException>sneakyRethrow(t);
		}
	}
	
	public void testWebViewJavaScriptInterfaceMultiReload() {
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

		try {
			//needed to access private variable
	        final Field javaScriptInterfaceF = GetJarWebViewActivity.class.getDeclaredField("mJavaScriptInterface");
	        javaScriptInterfaceF.setAccessible(true);
	    	final GetJarJavaScriptInterface jJavaScriptInterface = (GetJarJavaScriptInterface) javaScriptInterfaceF.get(_activity);
	        
	        //simulate multiple reloads
	        for(int i = 0; i < 10; i++){
	        	//reloadView(false)
	        	jJavaScriptInterface.reloadView(false);
	        	System.out.println("reloadView(false) finished");
	        }
		} catch (Throwable t) {
			throw TestWebView.<RuntimeException>sneakyRethrow(t);
		}
	}

	// Rethrows any throwable unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable propagates as is. Callers fix T as
		// RuntimeException, so no throws clause is needed.
		throw (T) thrown;
	}
}
