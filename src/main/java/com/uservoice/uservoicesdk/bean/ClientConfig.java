/*
 * A Parcelable holder for client configuration: an id, a name, a subdomain, custom fields and
 * three feature flags, with JSON names mapped by @SerializedName. writeToParcel and the Parcel
 * constructor must agree on one order: int id, string name, Subdomain parcelable, custom-field
 * list, then one byte per boolean. Adding or reordering a field on one side only shifts every
 * later value on read.
 */
package com.uservoice.uservoicesdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ClientConfig implements Parcelable {
  /**
   * Android finds this static field by name to rebuild instances from a Parcel.
   */
  public static final Parcelable.Creator<ClientConfig> CREATOR = new ClientConfigCreator();

  private int id;
  private String name;
  private Subdomain subdomain;
  @SerializedName("custom_fields")
  private List<CustomField> customFields;
  @SerializedName("tickets_enabled")
  private boolean ticketsEnabled;
  @SerializedName("feedback_enabled")
  private boolean feedbackEnabled;
  @SerializedName("display_suggestions_by_rank")
  private boolean displaySuggestionsByRank;

  /**
   * Reads in the exact order writeToParcel writes.
   */
  ClientConfig(Parcel in) {
    setId(in.readInt());
    setName(in.readString());
    subdomain = (Subdomain) in.readParcelable(Subdomain.class
        .getClassLoader());
    // The list is always created here, so customFields is non-null after unparcelling.
    customFields = new ArrayList<CustomField>();
    in.readList(customFields, CustomField.class
        .getClassLoader());
    // Booleans travel as one byte each: 1 for true and 0 for false, and any non-zero byte reads
    // back as true.
    ticketsEnabled = (in.readByte() != 0);
    feedbackEnabled = (in.readByte() != 0);
    displaySuggestionsByRank = (in.readByte() != 0);
    
  }

  private int getId() {
    return id;
  }

  private String getName() {
    return name;
  }

  private boolean isDisplaySuggestionsByRank() {
    return displaySuggestionsByRank;
  }

  private boolean isFeedbackEnabled() {
    return feedbackEnabled;
  }

  private void setDisplaySuggestionsByRank(boolean displaySuggestionsByRank) {
    this.displaySuggestionsByRank = displaySuggestionsByRank;
  }

  private void setFeedbackEnabled(boolean feedbackEnabled) {
    this.feedbackEnabled = feedbackEnabled;
  }

  private void setId(int id) {
    this.id = id;
  }

  private void setName(String name) {
    this.name = name;
  }

  @Override
  public int describeContents() {
    // 0 means that no file descriptors are held.
    return 0;
  }

  public List<CustomField> getCustomFields() {
    return customFields;
  }

  public Subdomain getSubdomain() {
    return subdomain;
  }

  public boolean isTicketsEnabled() {
    return ticketsEnabled;
  }

  public void setCustomFields(List<CustomField> customFields) {
    this.customFields = customFields;
  }

  public void setSubdomain(Subdomain subdomain) {
    this.subdomain = subdomain;
  }

  public void setTicketsEnabled(boolean ticketsEnabled) {
    this.ticketsEnabled = ticketsEnabled;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Order is mirrored by the Parcel constructor.
    dest.writeInt(getId());
    dest.writeString(getName());
    dest.writeParcelable(subdomain, flags);
    dest.writeList(customFields);
    dest.writeByte((byte) (ticketsEnabled ? 1 : 0));
    dest.writeByte((byte) (feedbackEnabled ? 1 : 0));
    dest.writeByte((byte) (displaySuggestionsByRank ? 1 : 0));
  
  }

}
