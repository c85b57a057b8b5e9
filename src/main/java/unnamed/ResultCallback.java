package unnamed;

/**
 * 回调接口
 */
public interface ResultCallback {
  void onResult(int resultCode, String errorMessage, int type);
}
