/*
 * Gathers change records into a JSON array and pairs it with a session string, producing JSON
 * object text from both.
 */
package co.melrenex.pinkbird.bean;

import co.melrenex.pinkbird.local.model.ChangeRecord;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushBean {
  private String session;
  private JSONArray queue;

  public PushBean() {
    queue = new JSONArray();
  }

  public String getSession() {
    return this.session;
  }

  /**
   * Builds the text by hand around queue.toString(), placing session between quotes exactly as
   * stored.
   */
  public String getJson() {
    return "{\"session\":\"" +
        this.session +
        "\",\"queue\":" +
        queue.toString() +
        "}";
  }

  public void setSession(String session) {
    this.session = session;
  }

  /**
   * Appends to the existing queue without clearing it, so two calls keep both lists' entries. Null
   * records are skipped, and a change string that fails to parse as a JSON object is printed and
   * left out.
   */
  public void setQueue(List<ChangeRecord>  changeRecordList) {
    for (final ChangeRecord record:changeRecordList) {
      if(isValidItem(record)){
        try {
          JSONObject obj = new JSONObject(record.getChange());
          queue.put(obj);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public String toString() {
    return "session: "
        + this.session
        + " queue: "
        + queue;
  }

  private boolean isValidItem(ChangeRecord t){
    return t!=null;
  }
}
