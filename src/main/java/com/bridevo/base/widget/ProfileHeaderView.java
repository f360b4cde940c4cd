/*
 * Animates a header by cross-fading two bitmaps, with A drawn over B, using alphas derived from a
 * single step counter. While they fade, both layers drift back and forth within a 2*PADDING band.
 * setHeaderList must be called before start, which loads up to three album images, center-crops
 * each one to sWidth by sHeight, and stores them in slots one, two and three. onDraw redraws every
 * 10 ms, swaps the next image into whichever layer is fully transparent, and holds the counter for
 * 6 seconds each time it reaches a multiple of 256. release recycles the images and drops the
 * pending hold callback.
 */
package com.bridevo.base.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;

import com.f.a.b.a.b_2;
import com.f.a.b.d_2;
import com.f.a.b.f.a_2;
import com.jayfeng.lesscode.core.j;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.model.Album;

import java.util.List;
import java.util.Random;

public class ProfileHeaderView extends View {
	/**
	 * Images are 2*PADDING larger than the base size and are drawn shifted left and up by between
	 * 0 and 2*PADDING. They therefore always cover the base-size square at the view's origin.
	 */
	private static final int PADDING = j.a(20.0F);

	/**
	 * Direction codes used by computePosition: directionX takes LEFT or RIGHT, and directionY
	 * takes TOP or BOTTOM.
	 */
	public static final int MOVE_LEFT = 0;
	public static final int MOVE_TOP = 1;
	public static final int MOVE_RIGHT = 2;
	public static final int MOVE_BOTTOM = 3;


	private float x = 0.0f;// x方向移动的位置
	private float y = 0.0f;// y方向移动的位置

	private Paint aPaint = new Paint();
	private Paint bPaint = new Paint();
	/**
	 * These are static, so each new instance overwrites the size for all instances. Both receive
	 * the same value, so images are cropped square.
	 */
	static int sWidth;
	static int sHeight;

	/**
	 * One full fade cycle of step. Each layer fades in over half a cycle and out over the other
	 * half, offset from the other layer by half a cycle.
	 */
	public static final int ALPHA_MAX_DOUBLE = 512;

	/**
	 * onDraw swaps each layer for the next image only while that layer's alpha is 0, so swaps are
	 * never visible.
	 */
	Bitmap aBitmap;
	Bitmap bBitmap;
	/**
	 * start fills these slots in list order, and getNextBitmap rotates through them by object
	 * identity.
	 */
	Bitmap oneBitmap, twoBitmap, threeBitmap;
	/**
	 * At the starting value of 258, A has alpha 254 and B has alpha 2.
	 */
	int step = 258;
	/**
	 * True during the 6 second hold. step stops advancing during the hold, but the position keeps
	 * drifting.
	 */
	boolean stepStop = false;
	List<Album> headerList;
	private int aAlpha;
	private int bAlpha;

	public ProfileHeaderView(Context context) {
		super(context);
		sWidth = j.a((Activity) getContext()) + PADDING * 2;
		sHeight = j.a((Activity) getContext()) + PADDING * 2;
		// Each axis starts at a random offset from 0 to 2*PADDING - 1.
		x= new Random().nextInt(PADDING * 2);
		y= new Random().nextInt(PADDING * 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Polls every 100 ms until the first image has arrived.
		if (aBitmap == null) {
			postInvalidateDelayed(100);
			return;
		}
		// When step % 512 is 0, A's alpha is 0, so A is replaced unseen. The extra +2 moves step
		// off the multiple so the swap runs only once, even while the hold freezes the counter.
		if (step % ALPHA_MAX_DOUBLE == 0) {
			Bitmap nextA = getNextBitmap(aBitmap);
			if (nextA != null)
				aBitmap = nextA;
			step += 2;
		} else if (step % (ALPHA_MAX_DOUBLE / 2) == 0
				&& step % ALPHA_MAX_DOUBLE != 0) {
			// When step % 512 is 256, B's alpha is 0, so B is replaced unseen for the same reason.
			bBitmap = getNextBitmap(bBitmap);
			step += 2;
		}
		aAlpha = getAApha(step);
		bAlpha = getBApha(step);
		aPaint.setAlpha(aAlpha);
		bPaint.setAlpha(bAlpha);


		computePosition();
		if (!stepStop)
			step += 2;
		if (bBitmap != null && !bBitmap.isRecycled() && bAlpha > 0)
			canvas.drawBitmap(bBitmap, x-PADDING * 2, y-PADDING * 2, bPaint);
		if (aBitmap != null && !aBitmap.isRecycled() && aAlpha > 0)
			canvas.drawBitmap(aBitmap, x-PADDING * 2, y-PADDING * 2, aPaint);
		// Example: from step 510, the increment above reaches 512 and the hold starts. The next
		// frame swaps A and sets step to 514. step then stays at 514, with B at alpha 254, until
		// the 6 seconds pass.
		if (step % (ALPHA_MAX_DOUBLE / 2) == 0) {
			stepStop = true;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					stepStop = false;
				}
			}, 6000);

		}

		// Each frame schedules the next one 10 ms later.
		postInvalidateDelayed(10);

	}

	/**
	 * With a null or empty list, nothing happens. Otherwise up to three images are requested at
	 * once, and each fills its slot whenever its load completes. A failed or cancelled load leaves
	 * its slot empty.
	 */
	public void start() {
		if (headerList == null || headerList.size() == 0) {
			return;
		}
		if (headerList.size() > 0) {
			final String url =WebConfig.getSuitableImageUrlByWidth(WebConfig.sDomainMuaiImage + headerList.get(0).getImg_url(), j.a((Activity)getContext()));
			d_2.a().a(url, new a_2() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, b_2 failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					// Recycles the loaded bitmap after cropping. The check skips a bitmap that is
					// null or already recycled.
					Bitmap resizeBmp = resizeBitmapByCenterCrop(loadedImage,
							sWidth, sHeight);
					if (loadedImage != null && !loadedImage.isRecycled())
						loadedImage.recycle();
					// Resetting step to 258 starts the fade with A nearly opaque, whenever this
					// image happens to arrive.
					aBitmap = oneBitmap = resizeBmp;
					// With a single album, both layers share one bitmap, so the cross-fade shows
					// the same picture.
					if (headerList.size() == 1) {
						bBitmap = aBitmap;
					}
					step = 258;
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		}
		if (headerList.size() > 1) {
			final String url = WebConfig.getSuitableImageUrlByWidth(WebConfig.sDomainMuaiImage + headerList.get(1).getImg_url(), j.a((Activity)getContext()));
			d_2.a().a(url, new a_2() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, b_2 failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					Bitmap resizeBmp = resizeBitmapByCenterCrop(loadedImage,
							sWidth, sHeight);
					if (loadedImage != null && !loadedImage.isRecycled())
						loadedImage.recycle();
					bBitmap = twoBitmap = resizeBmp;

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		}
		if (headerList.size() > 2) {
			final String url = WebConfig.getSuitableImageUrlByWidth(WebConfig.sDomainMuaiImage + headerList.get(2).getImg_url(), j.a((Activity)getContext()));
			d_2.a().a(url, new a_2() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, b_2 failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					Bitmap resizeBmp = resizeBitmapByCenterCrop(loadedImage,
							sWidth, sHeight);
					if (loadedImage != null && !loadedImage.isRecycled())
						loadedImage.recycle();
					// The third image only fills slot three. It reaches the screen through the
					// rotation in getNextBitmap.
					threeBitmap = resizeBmp;
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		}
	}

	/**
	 * 计算定位
	 */
	private void computePosition() {
		// Bounces x and y between about 1 and 2*PADDING at 0.2 per frame. A direction flips only
		// when the value is at or past a bound and still moving toward it.
		if (x <= 1 && directionX == MOVE_LEFT) {
			directionX = MOVE_RIGHT;
		} else if (x >= PADDING * 2 && directionX == MOVE_RIGHT) {
			directionX = MOVE_LEFT;
		}
		if (y <= 1 && directionY == MOVE_TOP) {
			directionY = MOVE_BOTTOM;
		} else if (y >= PADDING * 2 && directionY == MOVE_BOTTOM) {
			directionY = MOVE_TOP;
		}
		if (directionX == MOVE_LEFT) {
			x -= 0.2f;
		} else if (directionX == MOVE_RIGHT) {
			x += 0.2f;
		}
		if (directionY == MOVE_TOP) {
			y -= 0.2f;
		} else if (directionY == MOVE_BOTTOM) {
			y += 0.2f;
		}

	}

	/**
	 * 获得下一张图片
	 * 
	 * @param b
	 * @return
	 */
	private Bitmap getNextBitmap(Bitmap b) {
		// With three or more albums, the rotation runs one to three to two and back to one. With
		// two or fewer, and for any bitmap not in a slot, the layer keeps its bitmap.
		if (headerList.size() > 2) {
			if (b == oneBitmap) {
				return threeBitmap;
			} else if (b == twoBitmap) {
				return oneBitmap;
			} else if (b == threeBitmap) {
				return twoBitmap;
			} else {
				return b;
			}
		} else {
			return b;
		}
	}

	private Handler handler = new Handler();
	private int directionX = 0;
	private int directionY = 3;

	/**
	 * 获得A图片alpha
	 * 
	 * @param step
	 * @return
	 */
	private int getAApha(int step) {
		// Rises with step % 512 up to 255 at 256, then falls. For example, step 100 gives 100,
		// step 256 gives 255, and step 258 gives 254.
		int alpha = step % ALPHA_MAX_DOUBLE;
		if (alpha == ALPHA_MAX_DOUBLE / 2) {
			return 255;
		} else if (alpha >= ALPHA_MAX_DOUBLE / 2) {
			return ALPHA_MAX_DOUBLE - alpha;

		} else {
			return alpha;
		}
	}

	/**
	 * 获得B图片alpha
	 * 
	 * @param step
	 * @return
	 */
	private int getBApha(int step) {
		// Mirrors getAApha, so the two alphas add up to 256 except at the ends. For example, step
		// 0 gives 255, step 100 gives 156, and step 258 gives 2.
		int alpha = step % ALPHA_MAX_DOUBLE;
		if (alpha == 0) {
			return 255;
		} else if (alpha < ALPHA_MAX_DOUBLE / 2) {
			return ALPHA_MAX_DOUBLE / 2 - alpha;
		} else {
			alpha -= ALPHA_MAX_DOUBLE / 2;
		}
		return alpha;
	}

	public void setHeaderList(List<Album> headerList) {
		this.headerList = headerList;
	}

	/**
	 * aBitmap and bBitmap may still point to the recycled images, and onDraw's isRecycled checks
	 * skip drawing them.
	 */
	public void release() {
		if (oneBitmap != null && !oneBitmap.isRecycled()) {
			oneBitmap.recycle();
			oneBitmap = null;
		}
		if (twoBitmap != null && !twoBitmap.isRecycled()) {
			twoBitmap.recycle();
			twoBitmap = null;
		}
		if (threeBitmap != null && !threeBitmap.isRecycled()) {
			threeBitmap.recycle();
			threeBitmap = null;
		}
		handler.removeCallbacksAndMessages(null);

	}

	/**
	 * 按center crop,居中裁剪图片
	 * 
	 * @param bitmap
	 *            source
	 * @param w
	 *            required
	 * @param h
	 *            required
	 * @return bitmap resized
	 */
	public Bitmap resizeBitmapByCenterCrop(Bitmap bitmap, int w, int h) {
		// Returns null for a null source, a zero target size, or any exception raised while
		// cropping or scaling.
		Bitmap finalBitmap = null;

		if (bitmap != null && w != 0 && h != 0) {
			int localBitmapWidth = bitmap.getWidth();
			int localBitmapHeight = bitmap.getHeight();
			int fw;
			int fh;

			// fw by fh has the target's aspect ratio and fits inside the source.
			if (localBitmapWidth >= w && localBitmapHeight >= h) {
				fw = w;
				fh = h;
			} else {
				if (localBitmapWidth < w && localBitmapHeight < h) {
					if (localBitmapWidth * h < localBitmapHeight * w) {
						fw = localBitmapWidth;
						fh = fw * h / w;
					} else {
						fh = localBitmapHeight;
						fw = fh * w / h;
					}
				} else if (localBitmapWidth < w) {
					fw = localBitmapWidth;
					fh = fw * h / w;
				} else if (localBitmapHeight < h) {
					fh = localBitmapHeight;
					fw = fh * w / h;
				} else {
					fw = w;
					fh = h;
				}
			}

			// A positive value means the target's height-to-width ratio is greater than the
			// source's, so the sides are cropped. Example: a 1000x500 source with a 600x600 target
			// gives fw = fh = 500 and localF = 0.5. The code then crops 500 wide starting at x 250
			// and scales the result to 600x600.
			float localF = (float) fh / fw - (float) localBitmapHeight / localBitmapWidth;

			Bitmap localBitmap1;
			if (localF > 0.0f) {
				int cropWidth = fw * localBitmapHeight / fh;
				try {
					localBitmap1 = Bitmap.createBitmap(bitmap,
							Math.abs(localBitmapWidth - cropWidth) / 2, 0,
							cropWidth, localBitmapHeight);
				} catch (Exception localException1) {
					localException1.printStackTrace();
					localBitmap1 = null;
				}
				try {
					finalBitmap = Bitmap.createScaledBitmap(localBitmap1, w, h, true);
					localBitmap1.recycle();
				} catch (Exception localException2) {
					localException2.printStackTrace();
				}
			} else {
				// Otherwise the top and bottom are cropped. A 500x1000 source with a 600x600
				// target keeps a height of 500 starting at y 250.
				int cropHeight = fh * localBitmapWidth / fw;
				try {
					localBitmap1 = Bitmap.createBitmap(bitmap, 0,
							Math.abs(localBitmapHeight - cropHeight) / 2,
							localBitmapWidth, cropHeight);
				} catch (Exception localException1) {
					localException1.printStackTrace();
					localBitmap1 = null;
				}
				try {
					finalBitmap = Bitmap.createScaledBitmap(localBitmap1, w, h, true);
					localBitmap1.recycle();
				} catch (Exception localException3) {
					localException3.printStackTrace();
				}
			}

		}

		return finalBitmap;
	}

}
