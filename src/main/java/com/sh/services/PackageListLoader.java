/*
 * Decides where the ad package list comes from and starts the matching background work. A forced
 * refreshPackages call clears the cached images and XML, then downloads afresh. Otherwise, when
 * the XML is cached, it parses the file and hands the packages to ImageLoadTask, falling back to a
 * download if parsing yields null. parseXml is the shared SAX step, and all files are resolved
 * under the activity's data directory.
 */
package com.sh.services;

import com.sh.onetouchwifi.SHOneTouchWifi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class PackageListLoader {
	private SHOneTouchWifi wifiActivity;
	/**
	 * Only loadPackages assigns this, with whatever parseXml returned, including null.
	 */
	List<AdPackage> packages;
	
	public PackageListLoader(SHOneTouchWifi activity) {
		wifiActivity = activity;
	}
	
	/**
	 * Runs asynchronously; when it finishes, the task itself parses the new XML and starts loading
	 * images.
	 */
	private void startDownload(boolean forceReload, String url, String localPath) {
		(new XmlDownloadTask(wifiActivity, url, localPath, forceReload)).execute();
	}
	
	/**
	 * Must run before a forced download, because it reads the old XML to learn which image files
	 * to remove.
	 */
	private void cleanOldImages(String localPath) {
		try {
			File oldfile = new File(wifiActivity.getDataDir(), localPath);
			BufferedInputStream inputStream = new BufferedInputStream(
	        	   new FileInputStream(oldfile));
			// If parsing fails, items is null, the size call throws and the catch ends the
			// cleanup, so the old XML stays in place.
			List<AdPackage> items = parseXml(inputStream);
			for (int i=0; i<items.size(); i++) {
				String imageName = items.get(i).imageName;
				File imageFile = new File(wifiActivity.getDataDir() + "/" + imageName);
				// Image names come from the XML, so the canonical path check stops a name
				// containing "../" from deleting files outside the data directory.
				if (fileExists(imageName) && isInDataDir(imageFile)){
					imageFile.delete();
				}
			}
			// The XML itself is deleted last, after its entries have been used.
			if (fileExists(localPath)) {
				(new File(wifiActivity.getDataDir() + "/" + localPath)).delete();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean isInDataDir(File file) throws IOException {
		String base = new File(String.valueOf(wifiActivity.getDataDir())).getCanonicalPath();
		return file.getCanonicalPath().startsWith(base + File.separator);
	}
	
	/**
	 * Returns null, not an empty list, on any parser or read error; a partly parsed file also
	 * yields null, because the handler's list is read only after parse completes.
	 */
	public List<AdPackage> parseXml(InputStream xmlStream) {
	    List<AdPackage> packages = null;
	    try {
	        SAXParserFactory saxPF = SAXParserFactory.newInstance();
	        SAXParser saxP = saxPF.newSAXParser();
	        XMLReader xmlR = saxP.getXMLReader();
	        PackageXmlHandler packageXmlHandler = new PackageXmlHandler();
	        xmlR.setContentHandler(packageXmlHandler); 
	        InputSource inSource = new InputSource(xmlStream);	 
	        
	        xmlR.parse(inSource);
	        packages =  packageXmlHandler.getPackages();
	    } catch(Exception e)
	    {
	       e.printStackTrace();
	    }
	    return packages;
	}
	
	/**
	 * Returns null if the file is missing; otherwise it returns whatever parseXml gives, which may
	 * itself be null.
	 */
	public List<AdPackage> loadPackages(String localPath) {
		
        File xmlFile = new File(wifiActivity.getDataDir(), localPath);
        
        try {
	       BufferedInputStream inputStream = new BufferedInputStream(
	        	   new FileInputStream(xmlFile));
	       packages = parseXml(inputStream);
	       return packages;
	       
	    } catch (FileNotFoundException e) {
	    		e.printStackTrace();	       	
	    }
		return null;
	}
	
	
	public void refreshPackages(boolean forceReload, String url, String localPath) {
		
        // A forced refresh always discards the cached images and XML before downloading.
        if (forceReload ) {
     	   System.out.println("downloading new xml");
     	   cleanOldImages(localPath);
     	   startDownload(forceReload, url, localPath);
        } else {
     	   
     	   // The cached XML is reused without a network call, and because forceReload is false
     	   // here, only missing images are fetched.
     	   if (fileExists(localPath)) {
     		   System.out.println("No need to download xml again");
     		   try {
	     		    	System.out.println("loading images");
	     		    	BufferedInputStream xmlStream = new BufferedInputStream(
	     		    			new FileInputStream(
	     		    					new File(wifiActivity.getDataDir(), localPath)));
	     		    	List<AdPackage> cached = parseXml(xmlStream);
	     		    	// An unreadable or malformed cache falls back to a fresh download, which
	     		    	// overwrites the file.
	     		    	if (cached != null) {
	     		    		(new ImageLoadTask(wifiActivity, cached, forceReload)).execute();
	     		    	} else {
	     		    		startDownload(forceReload, url, localPath);
	     		    	}
     		    	    
     		    } 
     		    catch (FileNotFoundException e) {
     		    		e.printStackTrace();	       	
     		    }
     	   	}
     	   else {
     		   System.out.println("file not found so downloading");
     		   startDownload(forceReload, url, localPath);
     	   	}
        }
	}
	
	/**
	 * Checks the path under the data directory; errors are logged and reported as a missing file.
	 */
	public boolean fileExists(String path) {
		  boolean exists = false;
		  try {
			
	          String pathName = wifiActivity.getDataDir() + "/" + path;
			File file = new File(pathName);
			if (file.exists()) {
				exists = true;
			}
	      } catch (Exception e) {
	       e.printStackTrace();
	      }
		  return exists;
		  
	  }
	
}
