// Stand-in for Universal Image Loader's SimpleImageLoadingListener under its real name: the same
// listener as com.f.a.b.f.d.
package com.nostra13.universalimageloader.core.listener;

import com.f.a.b.f.d;

public class SimpleImageLoadingListener extends d {
}
