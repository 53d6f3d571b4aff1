/*
 * Maps a single task-list JSON object onto its @Key fields. responseHeaders lacks @Key, so it is
 * left out of the JSON mapping.
 */
package com.google.api.services.tasks.v1.model;

public final class TaskList extends com.google.api.client.json.GenericJson {

  @com.google.api.client.util.Key("etag")
  public String etag;

  @com.google.api.client.util.Key("id")
  public String id;

  @com.google.api.client.util.Key("kind")
  public String kind;

  @com.google.api.client.util.Key("selfLink")
  public String selfLink;

  @com.google.api.client.util.Key("title")
  public String title;
  public com.google.api.client.http.HttpHeaders responseHeaders;
}
