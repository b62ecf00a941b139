/*
 * A background task that stores each ad package's image as a PNG in the app's data directory.
 * doInBackground walks the package list and skips images already on disk unless a reload is
 * forced. For each remaining image it downloads, decodes and re-encodes the bitmap before writing
 * it. A file is resolved against the directory reported by the package manager and is written only
 * when its canonical path stays inside that directory. The post-execute and progress hooks only
 * forward to the base class.
 */
package com.sh.services;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.sh.onetouchwifi.SHOneTouchWifi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

final class ImageLoadTask extends AsyncTask<Void, Void, Void> {
	  private SHOneTouchWifi wifiActivity;
	  private String imageUrl;
	  private String imageName;
	  private boolean forceReload;
	  private List<AdPackage> packages;
	  

	  /**
	   * The imageUrl and imageName fields are not set here; downloadAll overwrites them for each
	   * package.
	   */
	  public ImageLoadTask(SHOneTouchWifi activity, List<AdPackage> packages, boolean reload) {
	    wifiActivity = activity;
	    this.packages = packages;
	    this.forceReload = reload;
	  }
	  
	  /**
	   * Returns null if the package lookup fails.
	   */
	  public String getDataDir() {
		  String datadir =null;
		  try {
			 datadir = wifiActivity.getPackageManager().getPackageInfo(
					 wifiActivity.getPackageName(), 0).applicationInfo.dataDir;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return datadir;
	}
	  
	protected Void downloadAll(Void... values) {
		 
	      for(int i=0; i<packages.size(); i++) {
	    	  imageUrl = packages.get(i).imageUrl;
	    	  imageName = packages.get(i).imageName;
	    	  // With forceReload every image is fetched again even when a file exists; without it
	    	  // only missing images are fetched.
	    	  if (!imageExists(imageName) || forceReload){
	    		  System.out.println("loading " + imageName);
	    		  downloadImage(imageUrl, imageName);
	    	  }
	      }
	    
	    return null;
	  }
	   
	   
	   public void downloadImage(String _url, String imageName) {
		   
	    try {
	        // imageName comes from the downloaded XML, so a name such as "../x" fails the
	        // canonical path check below before any network access.
	        File f = new File(getDataDir() + "/" + imageName);
	        if (!isInDataDir(f)) {
	        	return;
	        }
	        URL url = new URL(_url);
	        URLConnection ucon = url.openConnection();
	        InputStream inputStream = ucon.getInputStream();
	        // The wrapper keeps returning -1 once the stream has ended; decodeStream returns null
	        // for data that is not an image, and then no file is written.
	        Bitmap bm = BitmapFactory.decodeStream(new TerminatingInputStream(inputStream));
	        inputStream.close();
	        if (bm == null) {
	        	return;
	        }
	       
	        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	        // Re-encodes the image as PNG; PNG is lossless, so the quality value 100 does not
	        // change the output.
	        bm.compress(Bitmap.CompressFormat.PNG, 100, bytes);

	        try {
				f.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
	        FileOutputStream fo = null;
	        try {
				// If the file cannot be opened, only this image is abandoned and downloadAll goes
				// on to the next package.
				fo = new FileOutputStream(f);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return;
			}
	        try {
				fo.write(bytes.toByteArray());
				fo.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

	    } catch (IOException e) {
	        // Network and path resolution errors are logged, and the image is skipped.
	        e.printStackTrace();
	    }
	 }
	   
	   
	  
	   @Override
	   protected void onPreExecute() {
	     super.onPreExecute();
	   }
	   
	   
	  protected void reportProgress(Void... values) {
	    super.onProgressUpdate(values);
	  }
	   
	   protected void handlePostResult(Void result) {
		  super.onPostExecute(result);
		   
	   }
	   
	   
	   private boolean isInDataDir(File file) throws IOException {
		   // String.valueOf turns a null data directory into the text "null", so the check
		   // compares against that path instead of throwing.
		   String base = new File(String.valueOf(getDataDir())).getCanonicalPath();
		   // The trailing separator means that neither the directory itself nor a sibling sharing
		   // its prefix, such as dataDir + "x", counts as inside.
		   return file.getCanonicalPath().startsWith(base + File.separator);
	   }

	   /**
	    * Any exception is logged and treated as a missing file, which leads to a download attempt.
	    */
	   public boolean imageExists(String imagePath) {
		  boolean exists = false;
		  try {
			File file = new File(getDataDir() + "/" + imagePath);
			if (file.exists()) {
				exists = true;
			}
	      } catch (Exception e) {
	       e.printStackTrace();
	      }
		  return exists;
		  
	  }

	/**
	 * Runs on a worker thread; onPostExecute and onProgressUpdate run on the main thread.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		return downloadAll(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		handlePostResult(result);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		reportProgress(values);
	}
	  

	}
