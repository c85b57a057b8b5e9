/*
 * Callback that receives a result code, result text and the originating request code.
 */
package unnamed;

/**
 * 回调接口
 */
public interface ResultCallback {
  void onResult(int resultCode, String result, int requestCode);
}
