/*
 * Runnable that empties both image caches of the given ImageLoader when run.
 */
package unnamed;

final class ClearCacheRunnable implements Runnable
{

    private ImageLoader loader;

    ClearCacheRunnable(ImageLoader loader)
    {
        this.loader = loader;
    }

    @Override
    public final void run()
    {
        loader.clearCache();
    }
}
