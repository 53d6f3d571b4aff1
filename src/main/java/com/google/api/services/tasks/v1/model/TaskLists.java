/*
 * Holds one response page of task lists: items holds the parsed TaskList entries next to
 * nextPageToken, while the unannotated responseHeaders is not mapped.
 */
package com.google.api.services.tasks.v1.model;

public final class TaskLists extends com.google.api.client.json.GenericJson {

  @com.google.api.client.util.Key("etag")
  public String etag;

  @com.google.api.client.util.Key("items")
  public java.util.List<TaskList> items;

  @com.google.api.client.util.Key("kind")
  public String kind;

  @com.google.api.client.util.Key("nextPageToken")
  public String nextPageToken;
  public com.google.api.client.http.HttpHeaders responseHeaders;
}
