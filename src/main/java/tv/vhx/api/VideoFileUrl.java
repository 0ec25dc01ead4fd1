/*
 * Gson model for a JSON object whose _links.source.href holds a video file URL.
 */
package tv.vhx.api;

import com.google.gson.annotations.SerializedName;

public class VideoFileUrl {

	public VideoFileUrl(){
		
	}
	
	@SerializedName("_links")
	private InnerObject _links;
	
	public String getUrl(){
		// Returns null when _links or source is absent.
		return (_links != null && _links.source != null) ? _links.source.href : null;

	}
	
	/**
	 * One class serves both nesting levels: only source is read on the outer object and href on
	 * the inner one.
	 */
	public class InnerObject{
		@SerializedName("source")
		public InnerObject source;
		
		@SerializedName("href")
		public String href;
		
	}
	
}
