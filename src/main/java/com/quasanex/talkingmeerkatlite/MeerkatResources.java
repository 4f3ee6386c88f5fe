package com.quasanex.talkingmeerkatlite;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class MeerkatResources {
	protected static String deviceSize;
	protected static String PICTURE_PATH = "/Android/data/com.quasanex.talkingmeerkatlite/files/PICTURES";
	protected static String URL_DOWNLOAD = "http://www.download.example/download/pets/meerkat/";
	protected static String pathResource;
	
	/**
	 * ANIMATIONS_NAME file name prefixes of the images of each animation
	 */
	public static String ANIMATIONS_NAME[] = {
		"shot01_", 
		"shot02_", 
		"shot03_", 
		"shot04_", 
		"shot05_", 
		"shot06_",
		"shot07_",
		"shot08_",
		"shot09_",
		"shot10_",
		"shot11_"
	};
	
	/**
	 * ANIMATION max image id in each animation
	 */
	public static int ANIMATIONS[] = {
			100,
			150,
			50,
			75,
			100,
			203,
			99,
			173,
			150,
			110,
			91
		};


	/**
	 * listAnimation image paths of each animation on external storage
	 */
	public static String[][] listAnimation;
	

	/**
	 * not implemented, no images are downloaded
	 * @param context
	 * @return always false
	 */
	public static boolean downloadResource(final TalkingNewActivity context){
        return false;
	}
	
	/**
	 * get client to call network
	 * @return
	 */
    public static DefaultHttpClient getClient() {
        // Expect-continue is off, so requests are sent without waiting for a 100 Continue reply.
        // The thread-safe manager lets one client be shared across threads.
        HttpParams params = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "utf-8");
        params.setBooleanParameter("http.protocol.expect-continue", false);
        
        // declare scheme for http
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
        		.getSocketFactory(), 80));
        
        SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        //Use browser-compatible hostname verification.
        sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        // register https protocol in http scheme registry
        schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
        
        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params,
            schemeRegistry);

        return new DefaultHttpClient(cm, params);
    }
    
	/**
	 * download file from server
	 * @param context
	 * @param name file name
	 * @return true on success, false on failure
	 */
	public static boolean downloadResource(Context context, String name){
		//Do not reuse connections
	    System.setProperty("http.keepAlive", "false");
		boolean result = true;
		InputStream is = null;
		OutputStream fos = null;
		
		try
		{
			// For example, name "a" requests URL_DOWNLOAD + "a.zip".
			URL url = new URL(URL_DOWNLOAD + name + ".zip");
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setDefaultUseCaches(false);
			c.setUseCaches(false);
			c.setDoInput(true);
			c.setInstanceFollowRedirects(true);
			c.setRequestMethod("GET");
			
			// An HTTP error status makes getInputStream throw, so the method returns false.
			is = c.getInputStream();
			String dir = Environment.getExternalStorageDirectory().toString();
			File pictureDir = new File(dir + PICTURE_PATH);
			if (!pictureDir.exists()){
				pictureDir.mkdirs();
			}
			// The zip is saved as name.zip in the picture folder, where unzipFile reads it.
			File file = new File(pictureDir,name+".zip");
			fos = new FileOutputStream(file);
			
			
			byte[] buffer = new byte[1024];
			int bufferLength = 0; //used to store a temporary size of the buffer
			
			while((bufferLength = is.read(buffer)) > 0){
				fos.write(buffer,0,bufferLength);
			}
			is.close();
			fos.close();

		}
		catch (Exception e){
			e.printStackTrace();
			result = false;
		}
		finally {
			// Closing again after a success does nothing; after a failure it frees both streams.
			try {
				if (is != null) is.close();
				if (fos != null) fos.close();
			} catch (IOException e) {
			}
		}
		return result;
	}
	

	public static String convertStreamToString(InputStream is) {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            // Every line, including the last, ends with "\n", whatever terminator the input
	            // used.
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            // The caller's stream is closed in every case.
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}

	/**
	 * unzip file to folder
	 * @param context
	 * @param name file name without extension
	 * @throws IOException
	 */
	public static void  unzipFile(Context context, String name) throws IOException{
		String sdcardpath = Environment.getExternalStorageDirectory().toString();
		File f = new File(sdcardpath + PICTURE_PATH);
		String destinationPath = f.getAbsolutePath();
		if(!f.exists()){
			// mkdir creates only the last folder. If its parents are missing, isDirectory is false
			// and nothing is unzipped.
			f.mkdir();		
		}
		if(f.isDirectory()){
			BufferedOutputStream bufferout = null;
			String ze = null;
			ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(destinationPath + "/" + name +".zip")));
			try {
				ZipEntry entry;
				while((entry = zin.getNextEntry()) != null){
					// entries are flattened into the destination folder
					ze = entry.getName();
					// Only the last path component is kept, so entries with the same file name
					// overwrite each other.
					File unzipfile = new File(ze);
					ze = unzipfile.getName();
					String unzipPath = destinationPath + "/" + ze;

					byte data[] = new byte[4 * 1024];
					bufferout = new BufferedOutputStream(new FileOutputStream(unzipPath),4 * 1024);
					int count;
					// read returns -1 at the end of the current entry, not at the end of the archive.
					while((count = zin.read(data,0,4 * 1024)) != -1){
						bufferout.write(data, 0, count);
					}
					bufferout.flush();
					bufferout.close();
				}
			} finally {
				// Also closes the last entry's file when a read or write failed.
				zin.close();
				if (bufferout != null) bufferout.close();
			}
		}
	}
	
	public static void loadResource(Activity context){
		DisplayMetrics display = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(display);
		// Width and height digits are joined with no separator, so 480 by 800 gives "480800".
		deviceSize = String.valueOf(display.widthPixels) + String.valueOf(display.heightPixels);
		String dir = Environment.getExternalStorageDirectory().toString();
		// pathResource must be set before the loop below, because every image path is built from
		// it.
		pathResource = dir + PICTURE_PATH + "";
		listAnimation = new String[ANIMATIONS.length][];
		// Entry i pairs ANIMATIONS_NAME[i] with ANIMATIONS[i], so both arrays must be the same
		// length.
		for(int i = 0; i < listAnimation.length; i++){
			listAnimation[i] = createAnimationFromResource(ANIMATIONS_NAME[i],ANIMATIONS[i]);
		}
	}
	
	/**
	 * @param maxid highest image id; every 2nd, 3rd or 4th image
	 * is used depending on it
	 * @return image paths of the animation
	 */
	protected static String[] createAnimationFromResource(String nameResource, int maxid) {
		// Ids run from 0 to maxid inclusive.
		int length = maxid + 1;
		int step = 4;
		
		// The step is 4 for maxid of 150 or more, 3 for 75 to 149 and 2 below 75. For example,
		// maxid 100 gives step 3 and ids 0, 3, ..., 99, which is 34 images.
		if (maxid < 150) step = 3;
		if (maxid < 75) step = 2;
		
		String[] res;
		int j = 0;
		int numOfStep = 0;
		// This counts the ids that are multiples of step, which is maxid / step + 1, to size the
		// array.
		for(int i = 0; i < length; i++){
			if(i % step == 0){
				numOfStep++;
			}
		}
		res = new String[numOfStep];
		
		for(int i = 0; i < length; i++){
			if(i % step == 0){
				j++;
				String name = String.valueOf(i);
				String number = nameResource;
				// pad the image id to three digits
				for(int index = 0; index < 3 - name.length(); index++){
					number += "0";
				}
				number += name;
				// For example, id 7 of "shot01_" gives pathResource + "/shot01_007.jpg". Ids of
				// 1000 or more are not padded.
				res[j-1] = pathResource + "/" + number + ".jpg";
			}
		}
		return res;
	}
}
