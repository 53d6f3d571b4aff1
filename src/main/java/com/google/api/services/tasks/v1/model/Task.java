/*
 * Holds one task as a JSON object. Each @Key field is bound to the JSON member of the same name
 * when the client library parses or writes this object, and GenericJson keeps any member without a
 * matching field as an unknown key.
 */
package com.google.api.services.tasks.v1.model;

public final class Task extends com.google.api.client.json.GenericJson {

  @com.google.api.client.util.Key("completed")
  public String completed;

  @com.google.api.client.util.Key("deleted")
  public Boolean deleted;

  @com.google.api.client.util.Key("due")
  public String due;

  @com.google.api.client.util.Key("etag")
  public String etag;

  @com.google.api.client.util.Key("hidden")
  public Boolean hidden;

  @com.google.api.client.util.Key("id")
  public String id;

  @com.google.api.client.util.Key("kind")
  public String kind;

  @com.google.api.client.util.Key("notes")
  public String notes;

  @com.google.api.client.util.Key("parent")
  public String parent;

  @com.google.api.client.util.Key("position")
  public String position;

  @com.google.api.client.util.Key("selfLink")
  public String selfLink;

  @com.google.api.client.util.Key("status")
  public String status;

  @com.google.api.client.util.Key("title")
  public String title;

  /**
   * completed, due and updated stay as raw strings, and nothing in this class parses them into
   * times.
   */
  @com.google.api.client.util.Key("updated")
  public String updated;
  public com.google.api.client.http.HttpHeaders responseHeaders;
}
