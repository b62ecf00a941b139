/*
 * A background task that fetches the ad package XML into the data directory and then, on the main
 * thread, parses it and starts ImageLoadTask with the result. doInBackground streams the response
 * into the file and then waits about 2.5 seconds. onPostExecute resets the ad count when a reload
 * was forced, parses the saved file with PackageXmlHandler and hands the packages on. The progress
 * counter and packages list are task state shared between the two phases.
 */
package com.sh.services;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.sh.onetouchwifi.SHOneTouchWifi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

final class XmlDownloadTask extends AsyncTask<Void, Void, Void> {
	  private SHOneTouchWifi wifiActivity;
	  private String url;
	  private String fileName;
	  private boolean forceReload;
	  /**
	   * Counts the pause steps; it is reset in onPostExecute.
	   */
	  private int progress = 0;
	  private List<AdPackage> packages;

	  public XmlDownloadTask(SHOneTouchWifi activity, String url, String localPath, boolean refresh) {
	    wifiActivity = activity;
	    this.url = url;
	    this.fileName = localPath;
	    this.forceReload = refresh;
	  }
	  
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
	  
	protected Void downloadInBackground(Void... values) {
	    downloadFile(url);
	    // short pause after the download
	    while(progress<50) {
	      // 50 steps of 50 ms each give about 2.5 seconds, however long the download took.
	      progress +=1;
	      SystemClock.sleep(50);
	    }
	    return null;
	  }
	   
	   
	   public void downloadFile(String _url) {
		    	 
		    	try {
					URL url = new URL(_url);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				
					conn.connect();
				  
					File file = new File(getDataDir(), fileName);
					// Opening the output truncates any previous copy before the response is read,
					// so a failure after this point leaves an empty or partial file.
					FileOutputStream output = new FileOutputStream(file);

				    // download the file
					InputStream input = conn.getInputStream();
				 
					byte data[] = new byte[1024];
					int count;
					
					// read returns -1 at the end of the stream; the loop also stops on a
					// zero-length read.
					while ((count = input.read(data)) > 0) {							
						output.write(data, 0, count);
					}
				 
					output.close();
					input.close();
            
			    } catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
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
	   
	   /**
	    * Runs even if the download failed, so it parses whatever file is present; a missing or
	    * malformed file is logged and no images are loaded.
	    */
	   protected void parseAndLoadImages(Void result) {
		  super.onPostExecute(result);
		  progress = 0;
		   
		  try {
			  	// The ad count is reset only for forced reloads.
			  	if (forceReload) {
			  		wifiActivity.resetAdCount();
			  	}
		    	
		    	// parse the downloaded file
		    	File newFile =  new File(getDataDir(), fileName);
		    	BufferedInputStream newStream = new BufferedInputStream(
		    			new FileInputStream(newFile));
		    	SAXParserFactory saxPF = SAXParserFactory.newInstance();
			    SAXParser saxP = saxPF.newSAXParser();
			    XMLReader xmlR = saxP.getXMLReader();
			    PackageXmlHandler packageXmlHandler = new PackageXmlHandler();
			    xmlR.setContentHandler(packageXmlHandler); 
			    InputSource inSource = new InputSource(newStream);	 
			        
			     xmlR.parse(inSource);
			     // The same forceReload flag is passed on, so a forced refresh downloads every
			     // image again.
			     packages = packageXmlHandler.getPackages();        
		        
			     //load images
			     (new ImageLoadTask(wifiActivity, packages, forceReload)).execute();
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
	   }
	   

	/**
	 * Runs on a worker thread, unlike the overrides below.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		return downloadInBackground(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		parseAndLoadImages(result);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		reportProgress(values);
	}
	  

	}
