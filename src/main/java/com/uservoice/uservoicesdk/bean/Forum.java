/*
 * A Parcelable forum model holding a URL, an id, a name, a suggestion count and a list of Topic.
 * The JSON name suggestions_count maps to suggestionsCount. The write and read sides use the same
 * order of string, int, string, int and typed topic list.
 */
package com.uservoice.uservoicesdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Forum implements Parcelable {
  public static final Parcelable.Creator<Forum> CREATOR = new ForumCreator();

  private String url;
  private int id;
  private String name;
  @SerializedName("suggestions_count")
  private int suggestionsCount;
  private List<Topic> topics;

  /**
   * Field order mirrors writeToParcel; topics are rebuilt through Topic.CREATOR.
   */
  Forum(Parcel in) {
    url = in.readString();
    id = in.readInt();
    name = in.readString();
    suggestionsCount = in.readInt();
    topics = new ArrayList<Topic>();
    in.readTypedList(topics, Topic.CREATOR);

  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Only the first topic's categories are returned, and the other topics are ignored. The result
   * is null when topics is null or empty.
   */
  public List<Topic.Category> getCategories() {
    if (getTopics() != null && getTopics().size() > 0) {
      return getTopics().get(0).getCategories();
    }
    return null;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public int getSuggestionsCount() {
    return suggestionsCount;
  }

  public List<Topic> getTopics() {
    return topics;
  }

  public String getUrl() {
    return url;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setSuggestionsCount(int suggestionsCount) {
    this.suggestionsCount = suggestionsCount;
  }

  public void setTopics(List<Topic> topics) {
    this.topics = topics;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  @Override
  public String toString() {
    return "Forum [url=" + url + ", id=" + id + ", name=" + name + ", suggestionsCount=" + suggestionsCount
        + ", topics=" + topics + "]";
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(url);
    dest.writeInt(id);
    dest.writeString(name);
    dest.writeInt(suggestionsCount);
    // Each Topic is written by its own writeToParcel and read back by readTypedList in the
    // constructor.
    dest.writeTypedList(topics);
  }
}
