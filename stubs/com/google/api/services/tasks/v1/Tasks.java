// Stand-in for Google's Tasks API v1 service class (com.google.api.services.tasks.v1.Tasks), which no registry serves in this version: it keeps each account's task lists and tasks in memory in place of the server, gives each new account its default list, keeps the date part of a due date, hands a list's tasks out twenty to a page, and refuses a call without an access token.
package com.google.api.services.tasks.v1;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.v1.model.Task;
import com.google.api.services.tasks.v1.model.TaskList;
import com.google.api.services.tasks.v1.model.TaskLists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Tasks {

    /** The "server": each access token's task lists, by list id, each holding its tasks by id. */
    private static final Map<String, Map<String, Map<String, Task>>> ACCOUNTS =
            new HashMap<String, Map<String, Map<String, Task>>>();
    private static final Map<String, TaskList> LISTS = new HashMap<String, TaskList>();
    private static int nextId = 1;
    /** Tasks on one page of a list, the service's default. */
    private static final int PAGE_SIZE = 20;

    private final String applicationName;
    private String accessToken;

    public final Tasklists tasklists = new Tasklists();
    public final TasksOperations tasks = new TasksOperations();

    public Tasks(String applicationName, HttpTransport transport, JsonFactory jsonFactory) {
        // The transport and JSON factory are ignored, so nothing goes over HTTP.
        this.applicationName = applicationName;
    }

    /** The OAuth2 access token sent with each call. */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** A call to the service; execute() sends it. */
    public abstract class Request<T> {
        public final T execute() throws IOException {
            if (accessToken == null || accessToken.length() == 0) {
                throw new IOException("401 Unauthorized: " + applicationName + " sent no access token");
            }
            synchronized (ACCOUNTS) {
                Map<String, Map<String, Task>> account = ACCOUNTS.get(accessToken);
                if (account == null) {
                    // A new account starts with its default list, as on the real service.
                    account = new LinkedHashMap<String, Map<String, Task>>();
                    ACCOUNTS.put(accessToken, account);
                    TaskList list = new TaskList();
                    list.id = "list" + (nextId++);
                    list.kind = "tasks#taskList";
                    list.title = "My Tasks";
                    LISTS.put(list.id, list);
                    account.put(list.id, new LinkedHashMap<String, Task>());
                }
                return run(account);
            }
        }

        abstract T run(Map<String, Map<String, Task>> account) throws IOException;
    }

    public class Tasklists {
        public Request<TaskLists> list() {
            return new Request<TaskLists>() {
                TaskLists run(Map<String, Map<String, Task>> account) {
                    TaskLists result = new TaskLists();
                    result.kind = "tasks#taskLists";
                    result.items = new ArrayList<TaskList>();
                    for (String id : account.keySet()) {
                        result.items.add(LISTS.get(id));
                    }
                    return result;
                }
            };
        }
    }

    public class TasksOperations {
        public List list(String tasklist) {
            return new List(tasklist);
        }

        /** One page of a list's tasks, from pageToken on; nextPageToken names the next page. */
        public class List extends Request<com.google.api.services.tasks.v1.model.Tasks> {
            private final String tasklist;
            public String pageToken;

            List(String tasklist) {
                this.tasklist = tasklist;
            }

            com.google.api.services.tasks.v1.model.Tasks run(Map<String, Map<String, Task>> account)
                    throws IOException {
                ArrayList<Task> all = new ArrayList<Task>(list(account, tasklist).values());
                int from = pageToken == null ? 0 : Integer.parseInt(pageToken);
                int to = Math.min(all.size(), from + PAGE_SIZE);
                com.google.api.services.tasks.v1.model.Tasks result =
                        new com.google.api.services.tasks.v1.model.Tasks();
                result.kind = "tasks#tasks";
                result.items = new ArrayList<Task>(all.subList(from, to));
                result.nextPageToken = to < all.size() ? Integer.toString(to) : null;
                return result;
            }
        }

        public Request<Task> insert(final String tasklist, final Task content) {
            return new Request<Task>() {
                Task run(Map<String, Map<String, Task>> account) throws IOException {
                    Map<String, Task> tasks = list(account, tasklist);
                    // The caller's own Task gets the id and is stored, so later changes to that
                    // object alter the stored task. The real client sends a copy and returns a new
                    // object.
                    content.id = "task" + (nextId++);
                    content.kind = "tasks#task";
                    store(content);
                    tasks.put(content.id, content);
                    return content;
                }
            };
        }

        public Request<Task> update(final String tasklist, final String task, final Task content) {
            return new Request<Task>() {
                Task run(Map<String, Map<String, Task>> account) throws IOException {
                    Map<String, Task> tasks = list(account, tasklist);
                    if (!tasks.containsKey(task)) {
                        throw new IOException("404 Not Found: task " + task);
                    }
                    content.id = task;
                    content.kind = "tasks#task";
                    store(content);
                    tasks.put(task, content);
                    return content;
                }
            };
        }

        public Request<Void> delete(final String tasklist, final String task) {
            return new Request<Void>() {
                Void run(Map<String, Map<String, Task>> account) throws IOException {
                    if (list(account, tasklist).remove(task) == null) {
                        throw new IOException("404 Not Found: task " + task);
                    }
                    return null;
                }
            };
        }

        private Map<String, Task> list(Map<String, Map<String, Task>> account, String tasklist)
                throws IOException {
            Map<String, Task> tasks = account.get(tasklist);
            if (tasks == null) {
                throw new IOException("404 Not Found: task list " + tasklist);
            }
            return tasks;
        }

        /**
         * Stamps the updated time, keeps only the date part of the due date (as the service does)
         * and keeps the completed time in step with the status.
         */
        private void store(Task content) {
            String now = new DateTime(System.currentTimeMillis(), 0).toStringRfc3339();
            content.updated = now;
            if (content.due != null) {
                content.due = content.due.substring(0, 10) + "T00:00:00.000Z";
            }
            if (!"completed".equals(content.status)) {
                content.status = "needsAction";
                content.completed = null;
            } else if (content.completed == null) {
                content.completed = now;
            }
        }
    }
}
