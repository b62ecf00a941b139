/*
 * A SAX handler that turns each package element into an AdPackage. startElement reads the
 * attributes into fields, and endElement adds an AdPackage built from them, so those fields carry
 * state between the two calls. Elements with any other name are ignored, and one handler instance
 * collects the packages of one parse.
 */
package com.sh.services;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class PackageXmlHandler extends DefaultHandler{

    private String name = null;
    private String imageUrl, imageName, storeUrl;
    private int displayCount;
    private List<AdPackage> packages = new ArrayList<AdPackage>();

    // Getter for all packages
    public List<AdPackage> getPackages(){
        return this.packages;
    }
 
    @Override
    public void startDocument() {
    }
 
    @Override
    public void endDocument(){
    }
 
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes){
        if(qName.equals("package")){
        	// A missing or non-numeric display_count throws, leaving displayCount at 0 and
        	// storeUrl null, because the remaining reads are skipped.
        	this.displayCount = 0;
        	this.storeUrl = null;
        	try {
        	 int index = attributes.getIndex("name");
        	 this.name = attributes.getValue(index);
        	 index = attributes.getIndex("img_url");
        	 this.imageUrl = attributes.getValue(index);
        	 index = attributes.getIndex("img_name");
        	 this.imageName = attributes.getValue(index);
        	 index = attributes.getIndex("display_count");
        	 this.displayCount = Integer.parseInt(attributes.getValue(index));
        	 index = attributes.getIndex("store_url");
        	 this.storeUrl = attributes.getValue(index);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    }
    @Override
    public void endElement(String uri, String localName, String qName){
        if(qName.equals("package")) {
           
        	// The package is added even if attribute parsing failed, using whatever values the
        	// fields hold.
        	packages.add(new AdPackage(name, imageUrl, imageName, displayCount, storeUrl));
        }
    }
    
	
	

}
