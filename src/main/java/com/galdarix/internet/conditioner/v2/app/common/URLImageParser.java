/*
 * Feeds images to Html.fromHtml for a TextView. getDrawable hands back an empty URLDrawable at
 * once and starts an AsyncTask that downloads the source URL. When the download finishes, the task
 * puts the decoded drawable inside the placeholder and sets its bounds. It then sets the
 * TextView's text again so the layout is measured again and the image is drawn. If the fetch
 * fails, the placeholder keeps its initial state.
 */
package com.galdarix.internet.conditioner.v2.app.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.itotem.loghandler.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class URLImageParser implements Html.ImageGetter{
    Context c;
    TextView tv_image;

    public URLImageParser(TextView t, Context c) {
        this.tv_image = t;
        this.c = c;
    }

    @Override
    public Drawable getDrawable(String source) {
    	Log.i("urlDrawable", "urlDrawable source:" + source);
        // The placeholder is returned before the download ends, and the task keeps a reference to
        // it so it can fill it in later.
        URLDrawable urlDrawable = new URLDrawable();

        // get the actual source
        ImageGetterAsyncTask asyncTask = 
                new ImageGetterAsyncTask( urlDrawable);

        asyncTask.execute(source);

        // return reference to URLDrawable where I will change with actual image from
        // the src tag
        return urlDrawable;
    }

    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
        URLDrawable urlDrawable;

        public ImageGetterAsyncTask(URLDrawable d) {
            this.urlDrawable = d;
        }

		@Override
		protected void onPostExecute(Drawable result) {
			// A null result means the fetch or decode failed, and the placeholder is left
			// unchanged.
			if(null != result){
				 int width  = result.getIntrinsicWidth();
				 int height = result.getIntrinsicHeight();
				// set the correct bound according to the result from HTTP call
                urlDrawable.setBounds(0, 0, 0 + width, 0 + height);

               // change the reference of the current drawable to the result
               // from the HTTP call
                urlDrawable.drawable = result;

                // redraw the image by re-laying out the container's text
                URLImageParser.this.tv_image.setText(URLImageParser.this.tv_image.getText());
			}
		}

        @Override
        protected Drawable doInBackground(String... params) {
            // Only the first argument is used, matching the single source passed to execute in
            // getDrawable.
            String source = params[0];
            return fetchDrawable(source);
        }

        public Drawable fetchDrawable(String urlString) {
          Drawable drawable = null;
          InputStream is = null;
          try {
              is = fetch(urlString);
              drawable = Drawable.createFromStream(is, "src");
              
              // If the stream cannot be decoded, createFromStream returns null and this line
              // throws, which the catch below turns into a null result.
              int h = drawable.getIntrinsicHeight();
              int w = drawable.getIntrinsicWidth();
              
              // Sets the inner bounds to the lower two thirds of the height and the left two
              // thirds of the width; for a 90x60 image that is (0, 20, 60, 60). onPostExecute then
              // gives the placeholder the full 90x60 bounds.
              drawable.setBounds(0, 0 + h / 3, w * 2 / 3, h);
          } catch (Exception e) {
              return null;
          } finally {
              if (is != null) {
                  try { is.close(); } catch (IOException ignored) { }
              }
          }
          return drawable;
      }

      private InputStream fetch(String urlString) throws IOException {
          URL url = new URL(urlString);
          URLConnection connection = url.openConnection();
          return connection.getInputStream();
      }
    }
}
