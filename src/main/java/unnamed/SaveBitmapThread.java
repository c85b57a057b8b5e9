/*
 * Writes a bitmap to the given path as JPEG on its own thread, at quality 100 for view type 11 and
 * 80 otherwise, and only when AppUtil reports an SD card.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class SaveBitmapThread extends Thread 
{
	private String path; 
	private String type;
	private Bitmap bitmap;
	SaveBitmapThread(String path, String type, Bitmap bitmap)
	{
		super();
		this.path = path;
		this.type = type;
		this.bitmap = bitmap;
	}

	@Override
	public void run()
	{
		super.run();
		if(AppUtil.isSdCardAvailable())
		{
			File file = null;
			ByteArrayOutputStream baos = null;
			FileOutputStream fos = null;
			try
			{
				file = new File(path);
				file.createNewFile();
				// The whole JPEG is compressed into memory first and then written in a single
				// call.
				baos = new ByteArrayOutputStream();
				int quality = 80;
				
				if(type.equals(String.valueOf(11)))
				{
					quality = 100;
				}
				
				// If the bitmap was recycled before this runs, the file just created stays empty.
				if (!bitmap.isRecycled())
				{
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
					byte[] buffer = baos.toByteArray();
					fos = new FileOutputStream(file);
					fos.write(buffer);
					fos.close();
				}
			} 
			catch (IOException e)
			{			
				e.printStackTrace();
			} 
			finally 
			{
				// The stream may already be closed in the try block; closing a FileOutputStream
				// again does no harm.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (baos != null) {
					try {
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
