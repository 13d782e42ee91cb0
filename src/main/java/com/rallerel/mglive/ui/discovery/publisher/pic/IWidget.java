/*
 * Contract for a component that takes activity results by request code and intent.
 */
package com.rallerel.mglive.ui.discovery.publisher.pic;

import android.content.Intent;

public interface IWidget {

    public boolean onActivityResult(int requestCode ,Intent data);
}
