/*
 * Callbacks taking an app view string, group ids, or group ids with sync ids.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

public interface Setting_group_Interface
{
  void setAppViewResult(String appView);

  void setGroupResult(int[] groups);

  void  setResultTodo(int[] groups, String[] syncIds);
}
