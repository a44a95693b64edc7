// Stand-in for Matisse's GlideEngine (com.zhihu.matisse, not served): Android's own picker draws its
// thumbnails, so there is nothing for it to load.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
