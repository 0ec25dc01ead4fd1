/*
 * Gson model of a comments response: the total count, links, and the comments plus customer nested
 * under _embedded.
 */
package tv.vhx.api;

import com.google.gson.annotations.SerializedName;

import java.sql.Date;
import java.util.List;

import tv.vhx.model.VHXComment;

public class CommentsHolder {

	public int total;
	
	@SerializedName("_links")
	public VHXComment.Links _links;

    @SerializedName("content")
    public String content;

    @SerializedName("created_at")
    public Date createdAt;

    @SerializedName("updated_at")
    public Date updatedAt;

    @SerializedName("comments_count")
    public int commentsCount;

	@SerializedName("_embedded")
	private InnerObject _embedded;


	public class InnerObject {
		@SerializedName("comments")
		public List<VHXComment> comments;

		@SerializedName("customer")
		public VHXComment.Customer customer;
	}

	/**
	 * Both getters return null when the response has no _embedded object, so callers must check
	 * for null.
	 */
	public List<VHXComment> getComments() {
		return _embedded == null ? null : _embedded.comments;
	}

	public VHXComment.Customer getCustomer() { return _embedded == null ? null : _embedded.customer; }

}
