/*
 * Animates a single-page turn on a PDF view: the incoming page shows in the uncovered area, the
 * turned page's back shows mirrored or white on the flap, and gradient shadows run along the
 * crease. drawEffect runs once per frame. While an event exists it moves the event's touch point
 * toward a goal corner; otherwise it follows the live touch in interactionState. Either way it
 * passes the point to drawFoldedPage, which builds the fold paths and paints them.
 * startFoldingNext/Prev create an automatic event on a worker thread, and confirmStartActivated
 * creates one from a touch. Both block view input until finishFolding reports the end, permits
 * input and clears event and activationOffset.
 */
package udk.android.reader.view.pdf.pagecurl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.view.pdf.InteractionState;
import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.RenderDataSet;
import udk.android.reader.view.pdf.RenderedPDF;
import udk.android.reader.view.pdf.RenderedSurface;
import udk.android.reader.view.pdf.Renderer;
import udk.android.util.DrawUtil;

/**
 * 此为单页表现的翻页效果处理器。
 * 
 */
public class SinglePageCurlingProcessor implements PageCurlingProcessor
{

	/**
	 * These references are taken from the view once, in the constructor. All drawing reads page
	 * bounds, zoom and cached bitmaps through renderedPDF, and the current page and reading
	 * direction through pdf.
	 */
	private PDFView pdfView;
	private PDF pdf;
	private RenderedPDF renderedPDF;
	private RenderedSurface renderedSurface;
	private InteractionState interactionState;

	/**
	 * Paints come from PageCurlingPaintService. The fade step calls setAlpha on backgroundPaint,
	 * so that alpha stays on the object for later frames. reflectionPaint stays null, which
	 * drawBitmap treats as default drawing.
	 */
	private Paint backgroundPaint, backgroundBorderPaint, gradientPaint,
			reflectionPaint;

	/**
	 * Fixed at construction; it picks curl type 1 or 2 when a touch starts the curl and on every
	 * manual-drag frame.
	 */
	private boolean forward;
	/**
	 * Only the false-to-true change inside activate(boolean) fires the folding-started
	 * notification.
	 */
	private boolean activated;

	/**
	 * Set by activate(PointF). confirmStartActivated adds it to the touch once and clears it,
	 * while the manual-drag path adds it on every frame until finishFolding clears it.
	 */
	private PointF activationOffset;
	/**
	 * Non-null while an automatic curl runs. drawEffect moves its touch point each frame, and
	 * finishFolding reports it and then nulls it, which sends drawEffect back to following the
	 * live touch.
	 */
	private PageCurlingEvent event;
	private PageCurlingListener listener;

	public SinglePageCurlingProcessor(PDFView pdfView, boolean forward)
	{
		// Everything is read from pdfView once here, so pdfView must already hold its PDF,
		// rendered page, surface and interaction state when the processor is built.
		PageCurlingPaintService paintService = PageCurlingPaintService
				.getInstance();
		backgroundPaint = paintService.getPaintForBackground();
		backgroundBorderPaint = paintService.getPaintForBackgroundBorder();
		gradientPaint = paintService.getPaintForGradiant();
		reflectionPaint = null;

		this.pdfView = pdfView;
		this.pdf = pdfView.getPDF();
		this.renderedPDF = pdfView.getRenderedPDF();
		this.renderedSurface = pdfView.getRenderedSurface();
		this.interactionState = pdfView.getInteractionState();

		this.forward = forward;
	}

	/*
	 * type: 1 = curling to the next page, 2 = curling to the previous page
	 */
	private void drawFoldedPage(Canvas canvas, Renderer renderer, PointF touch,
			int type, float distanceRatio)
	{
		// Paints in a fixed order: incoming page in the back area, optional spine shadow, the flap
		// (mirrored page or white), a shadow strip on each side of the crease, then the flap
		// outline. Left-to-right books lift the bottom-right corner; the else branch mirrors this
		// around the bottom-left corner. A type other than 1 or 2 leaves pathBack null, so nothing
		// is drawn.
		if (pdf.isBookReadDirectionR2L() == false)
		{
			// The corners come from the rendered page bounds, which are the coordinates drawEffect
			// uses for the touch point.
			RectF bounds = renderedPDF.getBounds();
			PointF pointTopLeft = new PointF(bounds.left, bounds.top);
			PointF pointTopRight = new PointF(bounds.right, bounds.top);
			PointF pointBottomLeft = new PointF(bounds.left, bounds.bottom);
			PointF pointBottomRight = new PointF(bounds.right, bounds.bottom);

			// Find midpoint between current touch point and one corner
			PointF mid = DrawUtil.interpolate(touch, pointBottomRight, 0.5f);

			// Find the angle of the folding line through the midpoint
			double theta = Math.asin((pointBottomRight.y - mid.y)
					/ DrawUtil.distance(pointBottomRight, mid));
			// theta is the angle of the corner-to-mid segment, from its vertical rise over its
			// length. alpha shifts it by a quarter turn to give the fold line's direction through
			// mid. Example: a touch level with the corner gives theta 0 and alpha =
			// RADIAN_FOR_360DEGREE − π/2. When the touch equals the corner the ratio is 0/0 and
			// theta is NaN.
			double alpha = DrawUtil.RADIAN_FOR_360DEGREE - (Math.PI / 2 - theta);

			// Find the intersections of the folding line with the page edges
			PointF p1 = DrawUtil.crossPoint(pointTopLeft, pointBottomLeft, mid,
					alpha);
			// p1 and p2 are the fold line's crossings with the left and right edges, q and q2 its
			// crossings with the top and bottom edges. The branch below picks which pair lies on
			// the page and uses it as the crease ends.
			PointF p2 = DrawUtil.crossPoint(pointTopRight, pointBottomRight,
					mid, alpha);
			PointF q = DrawUtil.crossPoint(pointTopLeft, pointTopRight, mid,
					alpha);
			PointF q2 = DrawUtil.crossPoint(pointBottomLeft, pointBottomRight,
					mid, alpha);

			Path pathFront; // folded flap of the page
			Path pathBack; // area showing the other page
			Path pathGradient; // area of the shadow along the fold
			PointF foldStart;
			PointF foldEnd;

			// The crease reaches the left edge within the page height, meaning the flap has swung
			// across the whole width. The touch is then replaced by a constrained point, so the
			// flap stays anchored at the left edge instead of following the finger.
			if (p1.y >= bounds.top && p1.y <= bounds.bottom)
			{
				if (touch.y < bounds.bottom)
				{
					// If folding upward
					PointF tmp1 = DrawUtil.pointToLine(pointBottomLeft, p2,
							pointBottomRight);
					touch = new PointF(tmp1.x - (pointBottomRight.x - tmp1.x),
							tmp1.y - (pointBottomRight.y - tmp1.y));

					pathFront = new Path();
					pathFront.moveTo(touch.x, touch.y);
					pathFront.lineTo(p2.x, p2.y);
					pathFront.lineTo(pointBottomLeft.x, pointBottomLeft.y);
					pathFront.lineTo(touch.x, touch.y);

					pathGradient = new Path();
					pathGradient.moveTo(pointBottomRight.x, pointBottomRight.y);
					pathGradient.lineTo(p2.x, p2.y);
					pathGradient.lineTo(pointBottomLeft.x, pointBottomLeft.y);
					pathGradient.lineTo(pointBottomRight.x, pointBottomRight.y);

					// A next-page curl shows the incoming page only in the triangle the flap
					// uncovered. A previous-page curl shows it across the rest of the page outside
					// that triangle. Any other type leaves pathBack null, which skips all drawing
					// below.
					if (type == 1)
					{
						pathBack = pathGradient;
					}
					else if (type == 2)
					{
						pathBack = new Path();
						pathBack.moveTo(pointTopLeft.x, pointTopLeft.y);
						pathBack.lineTo(pointTopRight.x, pointTopRight.y);
						pathBack.lineTo(p2.x, p2.y);
						pathBack.lineTo(pointBottomLeft.x, pointBottomLeft.y);
						pathBack.lineTo(pointTopLeft.x, pointTopLeft.y);
					}
					else
					{
						pathBack = null;
					}

					foldStart = pointBottomLeft;
					foldEnd = p2;
				}
				else
				{
					// If folding downward
					PointF tmp1 = DrawUtil.pointToLine(pointTopLeft, p2,
							pointTopRight);
					PointF reflected = new PointF(tmp1.x
							- (pointTopRight.x - tmp1.x), tmp1.y
							+ (tmp1.y - pointTopRight.y));
					PointF tmp2 = DrawUtil.crossPoint(pointTopLeft, p2,
							pointBottomLeft, pointBottomRight);
					touch = DrawUtil.pointToLine(reflected, p2, tmp2);

					pathFront = new Path();
					pathFront.moveTo(touch.x, touch.y);
					pathFront.lineTo(tmp2.x, tmp2.y);
					pathFront.lineTo(pointTopLeft.x, pointTopLeft.y);
					pathFront.lineTo(reflected.x, reflected.y);
					pathFront.lineTo(touch.x, touch.y);

					pathGradient = new Path();
					pathGradient.moveTo(pointBottomRight.x, pointBottomRight.y);
					pathGradient.lineTo(pointTopRight.x, pointTopRight.y);
					pathGradient.lineTo(pointTopLeft.x, pointTopLeft.y);
					pathGradient.lineTo(tmp2.x, tmp2.y);
					pathGradient.lineTo(pointBottomRight.x, pointBottomRight.y);

					// Same rule as the upward case: type 1 reuses the uncovered area, and type 2
					// draws the incoming page in the triangle on the left of the crease that runs
					// from the top-left corner to tmp2.
					if (type == 1)
					{
						pathBack = pathGradient;
					}
					else if (type == 2)
					{
						pathBack = new Path();
						pathBack.moveTo(pointTopLeft.x, pointTopLeft.y);
						pathBack.lineTo(pointBottomLeft.x, pointBottomLeft.y);
						pathBack.lineTo(tmp2.x, tmp2.y);
						pathBack.lineTo(pointTopLeft.x, pointTopLeft.y);
					}
					else
					{
						pathBack = null;
					}

					foldStart = tmp2;
					foldEnd = pointTopLeft;
				}
			}
			else if (p2.y >= bounds.top && p2.y <= bounds.bottom
					&& q2.x >= bounds.left && q2.x <= bounds.right)
			{
				pathFront = new Path();
				pathFront.moveTo(touch.x, touch.y);
				pathFront.lineTo(p2.x, p2.y);
				pathFront.lineTo(q2.x, q2.y);
				pathFront.lineTo(touch.x, touch.y);

				pathGradient = new Path();
				pathGradient.moveTo(pointBottomRight.x, pointBottomRight.y);
				pathGradient.lineTo(p2.x, p2.y);
				pathGradient.lineTo(q2.x, q2.y);
				pathGradient.lineTo(pointBottomRight.x, pointBottomRight.y);

				if (type == 1)
				{
					pathBack = pathGradient;
				}
				else if (type == 2)
				{
					pathBack = new Path();
					pathBack.moveTo(pointTopLeft.x, pointTopLeft.y);
					pathBack.lineTo(pointTopRight.x, pointTopRight.y);
					pathBack.lineTo(p2.x, p2.y);
					pathBack.lineTo(q2.x, q2.y);
					pathBack.lineTo(pointBottomLeft.x, pointBottomLeft.y);
					pathBack.lineTo(pointTopLeft.x, pointTopLeft.y);
				}
				else
				{
					pathBack = null;
				}

				foldStart = q2;
				foldEnd = p2;
			}
			else if (p2.y < bounds.top && q2.x >= bounds.left
					&& q2.x <= bounds.right)
			{
				// If fold is off the top of the book
				PointF tmp1 = DrawUtil.pointToLine(touch, p2, q);

				pathFront = new Path();
				pathFront.moveTo(touch.x, touch.y);
				pathFront.lineTo(q2.x, q2.y);
				pathFront.lineTo(q.x, q.y);
				pathFront.lineTo(tmp1.x, tmp1.y);
				pathFront.lineTo(touch.x, touch.y);

				pathGradient = new Path();
				pathGradient.moveTo(pointBottomRight.x, pointBottomRight.y);
				pathGradient.lineTo(pointTopRight.x, pointTopRight.y);
				pathGradient.lineTo(q.x, q.y);
				pathGradient.lineTo(q2.x, q2.y);
				pathGradient.lineTo(pointBottomRight.x, pointBottomRight.y);

				if (type == 1)
				{
					pathBack = pathGradient;
				}
				else if (type == 2)
				{
					pathBack = new Path();
					pathBack.moveTo(pointTopLeft.x, pointTopLeft.y);
					pathBack.lineTo(q.x, q.y);
					pathBack.lineTo(q2.x, q2.y);
					pathBack.lineTo(pointBottomLeft.x, pointBottomLeft.y);
					pathBack.lineTo(pointTopLeft.x, pointTopLeft.y);
				}
				else
				{
					pathBack = null;
				}

				foldStart = q2;
				foldEnd = q;
			}
			else if (p2.y > bounds.bottom && q2.x >= bounds.left
					&& q2.x <= bounds.right)
			{
				// If fold is off the bottom of the book
				PointF tmp1 = DrawUtil.pointToLine(touch, p2, q);

				pathFront = new Path();
				pathFront.moveTo(touch.x, touch.y);
				pathFront.lineTo(q2.x, q2.y);
				pathFront.lineTo(q.x, q.y);
				pathFront.lineTo(tmp1.x, tmp1.y);
				pathFront.lineTo(touch.x, touch.y);

				pathGradient = new Path();
				pathGradient.moveTo(pointBottomRight.x, pointBottomRight.y);
				pathGradient.lineTo(pointTopRight.x, pointTopRight.y);
				pathGradient.lineTo(q.x, q.y);
				pathGradient.lineTo(q2.x, q2.y);
				pathGradient.lineTo(pointBottomRight.x, pointBottomRight.y);

				if (type == 1)
				{
					pathBack = pathGradient;
				}
				else if (type == 2)
				{
					pathBack = new Path();
					pathBack.moveTo(pointTopLeft.x, pointTopLeft.y);
					pathBack.lineTo(q.x, q.y);
					pathBack.lineTo(q2.x, q2.y);
					pathBack.lineTo(pointBottomLeft.x, pointBottomLeft.y);
					pathBack.lineTo(pointTopLeft.x, pointTopLeft.y);
				}
				else
				{
					pathBack = null;
				}

				foldStart = q2;
				foldEnd = q;
			}
			else
			{
				pathFront = null;
				pathBack = null;
				pathGradient = null;

				touch = null;
				foldStart = null;
				foldEnd = null;
			}

			// Begin drawing page fold animation
			if (pathFront != null && pathBack != null && pathGradient != null)
			{
				// The back clip is in page-bounds coordinates, so it is applied before
				// translating. After the translate, the incoming bitmap and overlays can be drawn
				// from (0,0) and still land on the page.
				float clippingXOffset = this.renderedPDF.left();
				float clippingYOffset = this.renderedPDF.top();

				// ========== 折れてる部分の切り取り
				canvas.save();
				canvas.clipPath(pathBack); // 背景部分
				// --- 全体基準座標に戻す
				canvas.translate(clippingXOffset, clippingYOffset);

				// Incoming page: one page forward or back, or two in double-page viewing when that
				// page is valid. Example: on page 5, type 1 gives 6, or 7 in double-page viewing
				// if 7 is valid.
				int pageNumber = 0;
				if (type == 1)
				{
					if (pdf.getMultiplConfigurationService()
							.get_DOUBLE_PAGE_VIEWING()
							&& pdf.isValidPage(pdf.getPage() + 2))
					{
						pageNumber = pdf.getPage() + 2;
					}
					else
					{
						pageNumber = pdf.getPage() + 1;
					}
				}
				else if (type == 2)
				{
					if (pdf.getMultiplConfigurationService()
							.get_DOUBLE_PAGE_VIEWING()
							&& pdf.isValidPage(pdf.getPage() - 2))
					{
						pageNumber = pdf.getPage() - 2;
					}
					else
					{
						pageNumber = pdf.getPage() - 1;
					}
				}
				else
				{
					pageNumber = 0;
				}

				// getBasicAsync may return no data set or no bitmap yet. In that case the clipped
				// area is filled with opaque white, so the old page does not show through. A
				// bitmap is scaled to the page's on-screen size whatever its pixel size.
				RenderDataSet rds = this.renderedPDF.getBasicAsync(pageNumber,
						false);
				Bitmap bmpRenderedCache = (rds != null) ? rds.getPartBitmap(0)
						: null;
				if (bmpRenderedCache != null)
				{
					Rect bmpSrc = new Rect(0, 0, bmpRenderedCache.getWidth(),
							bmpRenderedCache.getHeight());
					RectF bmpDst = new RectF(0, 0, this.renderedPDF.width(),
							this.renderedPDF.height());

					canvas.drawBitmap(bmpRenderedCache, bmpSrc, bmpDst, null);
				}
				else
				{
					canvas.drawARGB(255, 255, 255, 255);
				}

				// Draw Overlay
				renderer.renderSinglePageOverlayStack(canvas, pageNumber, this.renderedPDF.getZoom(),
						0, 0);

				// Restoring drops both the back clip and the translation, so the flap is drawn in
				// page-bounds coordinates again.
				canvas.restore();

				// Previous-page curls past page 2 draw a spine shadow when the page is narrower
				// than the surface. Rotating −90° about (getX, getY) turns the rect spanning
				// −height..0 by 0..40 into a 40-pixel strip along the inside of the page's left
				// edge.
				if (type == 2
						&& this.pdf.getPage() > 2
						&& this.renderedPDF.width() < renderedSurface.width - 1)
				{
					canvas.save();
					canvas.rotate(-90, this.renderedPDF.getX(),
							this.renderedPDF.getY());
					canvas.translate(this.renderedPDF.getX(),
							this.renderedPDF.getY());
					RectF tmpShadow = new RectF(0 - this.renderedPDF.height(),
							0, 0, 40);
					canvas.drawRect(tmpShadow, gradientPaint);
					canvas.restore();
				}

				if (LibConfiguration.RENDER_PAGEBOX == true)
				{
					canvas.drawRect(renderedPDF.getBounds(),
							backgroundBorderPaint);
				}

				// The flap shows the mirrored back of a page: the current page for a next-page
				// curl, or the same page chosen above for a previous-page curl.
				if (LibConfiguration.PAGE_FOLDING_REFLECTION)
				{
					if (type == 1)
					{
						pageNumber = this.pdf.getPage();
					}
					else if (type == 2)
					{
						if (this.pdf.getMultiplConfigurationService()
								.get_DOUBLE_PAGE_VIEWING())
						{
							if (this.pdf.isValidPage(this.pdf.getPage() - 2))
							{
								pageNumber = this.pdf.getPage() - 2;
							}
							else
							{
								pageNumber = this.pdf.getPage() - 1;
							}
						}
						else
						{
							pageNumber = this.pdf.getPage() - 1;
						}
					}
					else
					{
						pageNumber = 0;
					}

					rds = this.renderedPDF.getBasicAsync(pageNumber, false);
					bmpRenderedCache = (rds != null) ? rds.getPartBitmap(0)
							: null;

					// ========== 反転
					canvas.save();
					canvas.clipPath(pathFront);

					// The transform pins the bitmap's bottom-right corner at the touch point and
					// lays its bottom edge along the direction from touch to foldStart.
					// translate(width, −height) followed by scale(−1, 1) maps x 0..width to
					// width..0, so the page appears mirrored.
					float diffX = foldStart.x - touch.x;
					float diffY = foldStart.y - touch.y;
					float deg = (float) DrawUtil
							.toDegree(Math.atan2(diffY, diffX));

					canvas.translate(touch.x, touch.y);
					canvas.rotate(deg);
					canvas.translate(this.renderedPDF.width(),
							-this.renderedPDF.height());
					canvas.scale(-1f, 1f);

					if (bmpRenderedCache != null)
					{
						Rect bmpSrc = new Rect(0, 0,
								bmpRenderedCache.getWidth(),
								bmpRenderedCache.getHeight());
						RectF bmpDst = new RectF(0, 0, this.renderedPDF.width(),
								this.renderedPDF.height());
						canvas.drawBitmap(bmpRenderedCache, bmpSrc, bmpDst,
								reflectionPaint);
					}

					// ========== Text
					renderer.renderSinglePageOverlayStack(canvas, pageNumber,
							this.renderedPDF.getZoom(), 0, 0);

					canvas.restore();

					// ========== Overlay
					if (LibConfiguration.PAGE_FOLDING_FADE == true)
					{
						backgroundPaint.setAlpha(255 - calcurateDistRatioAffectedAlpha(
								distanceRatio, type,
								LibConfiguration.PAGE_FOLDING_REFLECTION_ALPHA));
					}
					canvas.drawPath(pathFront, backgroundPaint);
				}
				else
				{
					canvas.save();
					canvas.clipPath(pathFront);
					canvas.drawColor(Color.WHITE);
					canvas.restore();
				}

				// ========== 影つける（折れる場所）
				canvas.save(); // Draw gradient shadow under flipped part of page
				canvas.clipPath(pathGradient);
				// The crease shadow is a 40-pixel gradient rect laid along the crease from
				// foldStart and extended 20 pixels past each end. It is clipped to the uncovered
				// area, so only the side away from the flap shows.
				float diffX = foldEnd.x - foldStart.x;
				float diffY = foldEnd.y - foldStart.y;
				float distance = DrawUtil.distance(foldStart, foldEnd);
				float deg = (float) DrawUtil.toDegree(Math.atan2(diffY, diffX));
				canvas.rotate(deg, foldStart.x, foldStart.y);
				canvas.translate(foldStart.x, foldStart.y);
				canvas.drawRect(0 - 20, 0, distance + 20, 40, gradientPaint);
				canvas.restore();

				// ========== 影つける（端の濃い所）
				canvas.save(); // Draw gradient shadow on the flipped part of page
				canvas.clipPath(pathFront);
				canvas.rotate(deg, foldStart.x, foldStart.y);
				canvas.translate(foldStart.x, foldStart.y);
				// scale(1, −1) flips the same strip to the other side of the crease, and the flap
				// clip keeps it on the flap. deg and distance are reused from the step above, so
				// that step must run first.
				canvas.scale(1f, -1f);
				canvas.drawRect(0 - 20, 0, distance + 20, 40, gradientPaint);
				canvas.restore();

				// ========== 折れ目
				canvas.drawPath(pathFront, backgroundBorderPaint);
			}
		}
		else
		{
			// Right-to-left books fold the bottom-left corner. The structure matches the branch
			// above with left and right swapped, and the edge crossings are tested in mirrored
			// order.
			RectF bounds = renderedPDF.getBounds();
			PointF pointTopLeft = new PointF(bounds.left, bounds.top);
			PointF pointTopRight = new PointF(bounds.right, bounds.top);
			PointF pointBottomLeft = new PointF(bounds.left, bounds.bottom);
			PointF pointBottomRight = new PointF(bounds.right, bounds.bottom);

			// Midpoint between current touch point and one corner
			PointF mid = DrawUtil.interpolate(touch, pointBottomLeft, 0.5f);

			// Here alpha is π/2 minus the angle of the corner-to-mid segment, so a touch level
			// with the bottom-left corner gives alpha = π/2. The same 0/0 case arises when the
			// touch equals the corner.
			double alpha = (Math.PI / 2)
					- Math
							.asin((pointBottomLeft.y - mid.y)
									/ DrawUtil.distance(pointBottomLeft, mid));

			// Determine intersections of page edges and the page-folding line
			PointF p1 = DrawUtil
					.crossPoint(pointTopLeft, pointBottomLeft, mid, alpha);
			PointF p2 = DrawUtil.crossPoint(pointTopRight, pointBottomRight, mid,
					alpha);
			PointF q = DrawUtil.crossPoint(pointTopLeft, pointTopRight, mid, alpha);
			PointF q2 = DrawUtil.crossPoint(pointBottomLeft, pointBottomRight,
					mid, alpha);

			Path pathFront; // folded flap of the page
			Path pathBack; // area showing the other page
			Path pathGradient; // area of the shadow along the fold
			PointF foldStart;
			PointF foldEnd;

			// The crease reaches the right edge within the page, meaning the flap has swung across
			// the whole width, so the touch is constrained as in the mirrored case.
			if (p2.y >= bounds.top && p2.y <= bounds.bottom)
			{
				if (touch.y < bounds.bottom)
				{
					// If folding upward
					PointF tmp1 = DrawUtil.pointToLine(pointBottomRight, p1,
							pointBottomLeft);
					// touch becomes the bottom-left corner mirrored through tmp1, each coordinate
					// being 2·tmp1 − corner.
					touch = new PointF(tmp1.x + (tmp1.x - pointBottomLeft.x),
							tmp1.y - (pointBottomLeft.y - tmp1.y));

					pathFront = new Path();
					pathFront.moveTo(touch.x, touch.y);
					pathFront.lineTo(p1.x, p1.y);
					pathFront.lineTo(pointBottomRight.x, pointBottomRight.y);
					pathFront.lineTo(touch.x, touch.y);

					pathGradient = new Path();
					pathGradient.moveTo(pointBottomLeft.x, pointBottomLeft.y);
					pathGradient.lineTo(p1.x, p1.y);
					pathGradient.lineTo(pointBottomRight.x, pointBottomRight.y);
					pathGradient.lineTo(pointBottomLeft.x, pointBottomLeft.y);

					if (type == 1)
					{
						pathBack = pathGradient;
					}
					else if (type == 2)
					{
						pathBack = new Path();
						pathBack.moveTo(pointTopLeft.x, pointTopLeft.y);
						pathBack.lineTo(pointTopRight.x, pointTopRight.y);
						pathBack.lineTo(pointBottomRight.x, pointBottomRight.y);
						pathBack.lineTo(p1.x, p1.y);
						pathBack.lineTo(pointTopLeft.x, pointTopLeft.y);
					}
					else
					{
						pathBack = null;
					}

					foldStart = p1;
					foldEnd = pointBottomRight;
				}
				else
				{
					// If folding downward
					PointF tmp1 = DrawUtil.pointToLine(pointTopRight, p1,
							pointTopLeft);
					// reflected mirrors the top-left corner through tmp1. Its y uses
					// pointTopRight.y, which equals the top-left y because both come from
					// bounds.top.
					PointF reflected = new PointF(tmp1.x
							+ (tmp1.x - pointTopLeft.x), tmp1.y
							+ (tmp1.y - pointTopRight.y));
					PointF tmp2 = DrawUtil.crossPoint(pointTopRight, p1,
							pointBottomLeft, pointBottomRight);
					touch = DrawUtil.pointToLine(reflected, p1, tmp2);

					pathFront = new Path();
					pathFront.moveTo(touch.x, touch.y);
					pathFront.lineTo(tmp2.x, tmp2.y);
					pathFront.lineTo(pointTopRight.x, pointTopRight.y);
					pathFront.lineTo(reflected.x, reflected.y);
					pathFront.lineTo(touch.x, touch.y);

					pathGradient = new Path();
					pathGradient.moveTo(pointBottomLeft.x, pointBottomLeft.y);
					pathGradient.lineTo(pointTopLeft.x, pointTopLeft.y);
					pathGradient.lineTo(pointTopRight.x, pointTopRight.y);
					pathGradient.lineTo(tmp2.x, tmp2.y);
					pathGradient.lineTo(pointBottomLeft.x, pointBottomLeft.y);

					if (type == 1)
					{
						pathBack = pathGradient;
					}
					else if (type == 2)
					{
						pathBack = new Path();
						pathBack.moveTo(pointTopRight.x, pointTopRight.y);
						pathBack.lineTo(pointBottomRight.x, pointBottomRight.y);
						pathBack.lineTo(tmp2.x, tmp2.y);
						pathBack.lineTo(pointTopRight.x, pointTopRight.y);
					}
					else
					{
						pathBack = null;
					}

					foldStart = pointTopRight;
					foldEnd = tmp2;
				}
			}
			else if (p1.y >= bounds.top && p1.y <= bounds.bottom
					&& q2.x >= bounds.left && q2.x <= bounds.right)
			{
				pathFront = new Path();
				pathFront.moveTo(touch.x, touch.y);
				pathFront.lineTo(p1.x, p1.y);
				pathFront.lineTo(q2.x, q2.y);
				pathFront.lineTo(touch.x, touch.y);

				pathGradient = new Path();
				pathGradient.moveTo(pointBottomLeft.x, pointBottomLeft.y);
				pathGradient.lineTo(p1.x, p1.y);
				pathGradient.lineTo(q2.x, q2.y);
				pathGradient.lineTo(pointBottomLeft.x, pointBottomLeft.y);

				if (type == 1)
				{
					pathBack = pathGradient;
				}
				else if (type == 2)
				{
					pathBack = new Path();
					pathBack.moveTo(pointTopLeft.x, pointTopLeft.y);
					pathBack.lineTo(pointTopRight.x, pointTopRight.y);
					pathBack.lineTo(pointBottomRight.x, pointBottomRight.y);
					pathBack.lineTo(q2.x, q2.y);
					pathBack.lineTo(p1.x, p1.y);
					pathBack.lineTo(pointTopLeft.x, pointTopLeft.y);
				}
				else
				{
					pathBack = null;
				}

				foldStart = p1;
				foldEnd = q2;
			}
			else if (p1.y < bounds.top && q2.x >= bounds.left
					&& q2.x <= bounds.right)
			{
				// If fold is off the top of the page
				PointF tmp1 = DrawUtil.pointToLine(touch, p1, q);

				pathFront = new Path();
				pathFront.moveTo(touch.x, touch.y);
				pathFront.lineTo(q2.x, q2.y);
				pathFront.lineTo(q.x, q.y);
				pathFront.lineTo(tmp1.x, tmp1.y);
				pathFront.lineTo(touch.x, touch.y);

				pathGradient = new Path();
				pathGradient.moveTo(pointBottomLeft.x, pointBottomLeft.y);
				pathGradient.lineTo(pointTopLeft.x, pointTopLeft.y);
				pathGradient.lineTo(q.x, q.y);
				pathGradient.lineTo(q2.x, q2.y);
				pathGradient.lineTo(pointBottomLeft.x, pointBottomLeft.y);

				if (type == 1)
				{
					pathBack = pathGradient;
				}
				else if (type == 2)
				{
					pathBack = new Path();
					pathBack.moveTo(pointTopRight.x, pointTopRight.y);
					pathBack.lineTo(q.x, q.y);
					pathBack.lineTo(q2.x, q2.y);
					pathBack.lineTo(pointBottomRight.x, pointBottomRight.y);
					pathBack.lineTo(pointTopRight.x, pointTopRight.y);
				}
				else
				{
					pathBack = null;
				}

				foldStart = q;
				foldEnd = q2;
			}
			else if (p1.y > bounds.bottom && q2.x >= bounds.left
					&& q2.x <= bounds.right)
			{
				// If fold is off the bottom of the page
				PointF tmp1 = DrawUtil.pointToLine(touch, p1, q);

				pathFront = new Path();
				pathFront.moveTo(touch.x, touch.y);
				pathFront.lineTo(q2.x, q2.y);
				pathFront.lineTo(q.x, q.y);
				pathFront.lineTo(tmp1.x, tmp1.y);
				pathFront.lineTo(touch.x, touch.y);

				pathGradient = new Path();
				pathGradient.moveTo(pointBottomLeft.x, pointBottomLeft.y);
				pathGradient.lineTo(pointTopLeft.x, pointTopLeft.y);
				pathGradient.lineTo(q.x, q.y);
				pathGradient.lineTo(q2.x, q2.y);
				pathGradient.lineTo(pointBottomLeft.x, pointBottomLeft.y);

				if (type == 1)
				{
					pathBack = pathGradient;
				}
				else if (type == 2)
				{
					pathBack = new Path();
					pathBack.moveTo(pointTopRight.x, pointTopRight.y);
					pathBack.lineTo(q.x, q.y);
					pathBack.lineTo(q2.x, q2.y);
					pathBack.lineTo(pointBottomRight.x, pointBottomRight.y);
					pathBack.lineTo(pointTopRight.x, pointTopRight.y);
				}
				else
				{
					pathBack = null;
				}

				foldStart = q;
				foldEnd = q2;
			}
			else
			{
				pathFront = null;
				pathBack = null;
				pathGradient = null;

				foldEnd = null;
				touch = null;
				foldStart = null;
			}

			// Begin drawing page fold animation
			if (pathFront != null && pathBack != null && pathGradient != null)
			{
				float clippingXOffset = this.renderedPDF.left();
				float clippingYOffset = this.renderedPDF.top();

				// ========== 折れてる部分の切り取り
				canvas.save();
				canvas.clipPath(pathBack); // 背景部分
				// --- 全体基準座標に戻す
				canvas.translate(clippingXOffset, clippingYOffset);

				int pageNumber = 0;
				if (type == 1)
				{
					if (pdf.getMultiplConfigurationService()
							.get_DOUBLE_PAGE_VIEWING()
							&& pdf.isValidPage(pdf.getPage() + 2))
					{
						pageNumber = pdf.getPage() + 2;
					}
					else
					{
						pageNumber = pdf.getPage() + 1;
					}
				}
				else if (type == 2)
				{
					if (pdf.getMultiplConfigurationService()
							.get_DOUBLE_PAGE_VIEWING()
							&& pdf.isValidPage(pdf.getPage() - 2))
					{
						pageNumber = pdf.getPage() - 2;
					}
					else
					{
						pageNumber = pdf.getPage() - 1;
					}
				}
				else
				{
					pageNumber = 0;
				}

				RenderDataSet rds = this.renderedPDF.getBasicAsync(pageNumber,
						false);
				Bitmap bmpRenderedCache = (rds != null) ? rds.getPartBitmap(0)
						: null;
				if (bmpRenderedCache != null)
				{
					Rect bmpSrc = new Rect(0, 0, bmpRenderedCache.getWidth(),
							bmpRenderedCache.getHeight());
					RectF bmpDst = new RectF(0, 0, this.renderedPDF.width(),
							this.renderedPDF.height());
					canvas.drawBitmap(bmpRenderedCache, bmpSrc, bmpDst, null);
				}
				else
				{
					canvas.drawARGB(255, 255, 255, 255);
				}

				// Draw Overlay
				renderer.renderSinglePageOverlayStack(canvas, pageNumber, this.renderedPDF.getZoom(),
						0, 0);

				canvas.restore();

				// The spine shadow here rotates about (right, getY) and adds scale(1, −1), which
				// maps the rect into a 40-pixel strip along the inside of the page's right edge.
				if (type == 2
						&& this.pdf.getPage() > 2
						&& this.renderedPDF.width() < renderedSurface.width - 1)
				{
					canvas.save();
					canvas.rotate(-90, this.renderedPDF.right(),
							this.renderedPDF.getY());
					canvas.translate(this.renderedPDF.right(),
							this.renderedPDF.getY());
					canvas.scale(1f, -1f);
					RectF tmpShadow = new RectF(0 - this.renderedPDF.height(),
							0, 0, 40);
					canvas.drawRect(tmpShadow, gradientPaint);
					canvas.restore();
				}

				if (LibConfiguration.RENDER_PAGEBOX == true)
				{
					canvas.drawRect(renderedPDF.getBounds(),
							backgroundBorderPaint);
				}

				if (LibConfiguration.PAGE_FOLDING_REFLECTION)
				{
					if (type == 1)
					{
						pageNumber = this.pdf.getPage();
					}
					else if (type == 2)
					{
						if (this.pdf.getMultiplConfigurationService()
								.get_DOUBLE_PAGE_VIEWING())
						{
							if (this.pdf.isValidPage(this.pdf.getPage() - 2))
							{
								pageNumber = this.pdf.getPage() - 2;
							}
							else
							{
								pageNumber = this.pdf.getPage() - 1;
							}
						}
						else
						{
							pageNumber = this.pdf.getPage() - 1;
						}
					}
					else
					{
						pageNumber = 0;
					}

					rds = this.renderedPDF.getBasicAsync(pageNumber, false);
					bmpRenderedCache = (rds != null) ? rds.getPartBitmap(0)
							: null;

					// ========== 反転
					canvas.save();
					canvas.clipPath(pathFront);

					// The bitmap's bottom-left corner is pinned at the touch, with its bottom edge
					// toward foldEnd. translate(0, height) with scale(1, −1) maps y 0..height to
					// height..0, flipping the page over that edge.
					float diffX = foldEnd.x - touch.x;
					float diffY = foldEnd.y - touch.y;

					float deg = (float) DrawUtil
							.toDegree(Math.atan2(diffY, diffX));

					canvas.translate(touch.x, touch.y);
					canvas.rotate(deg);
					canvas.translate(0, this.renderedPDF.height());
					canvas.scale(1f, -1f);

					if (bmpRenderedCache != null)
					{
						Rect bmpSrc = new Rect(0, 0,
								bmpRenderedCache.getWidth(),
								bmpRenderedCache.getHeight());
						RectF bmpDst = new RectF(0, 0, this.renderedPDF.width(),
								this.renderedPDF.height());
						canvas.drawBitmap(bmpRenderedCache, bmpSrc, bmpDst,
								reflectionPaint);
					}

					// ========== Text
					renderer.renderSinglePageOverlayStack(canvas, pageNumber,
							this.renderedPDF.getZoom(), 0, 0);

					canvas.restore();

					// ========== Overlay
					if (LibConfiguration.PAGE_FOLDING_FADE == true)
					{
						backgroundPaint.setAlpha(255 - calcurateDistRatioAffectedAlpha(
								distanceRatio, type,
								LibConfiguration.PAGE_FOLDING_REFLECTION_ALPHA));
					}
					canvas.drawPath(pathFront, backgroundPaint);
				}
				else
				{
					canvas.save();
					canvas.clipPath(pathFront);
					canvas.drawColor(Color.WHITE);
					canvas.restore();
				}

				// ========== 影つける（折れる場所）
				canvas.save(); // Draw gradient shadow under flipped part of page
				canvas.clipPath(pathGradient);
				float diffX = foldEnd.x - foldStart.x;
				float diffY = foldEnd.y - foldStart.y;
				float distance = DrawUtil.distance(foldEnd, foldStart);
				float deg = (float) DrawUtil.toDegree(Math.atan2(diffY, diffX));
				canvas.rotate(deg, foldStart.x, foldStart.y);
				canvas.translate(foldStart.x, foldStart.y);
				canvas.drawRect(0 - 20, 0, distance + 20, 40, gradientPaint);
				canvas.restore();

				// ========== 影つける（端の濃い所）
				canvas.save(); // Draw gradient shadow on the flipped part of page
				canvas.clipPath(pathFront);
				canvas.rotate(deg, foldStart.x, foldStart.y);
				canvas.translate(foldStart.x, foldStart.y);
				canvas.scale(1f, -1f);
				canvas.drawRect(0 - 20, 0, distance + 20, 40, gradientPaint);
				canvas.restore();

				// ========== 折れ目
				canvas.drawPath(pathFront, backgroundBorderPaint);
			}
		}
	}

	/**
	 * Computes the reflection alpha from the curl distance ratio, capped at
	 * defaultAlpha and never below 0.
	 */
	public int calcurateDistRatioAffectedAlpha(float distanceRatio, int type, int defaultAlpha)
	{
		// Type 1 uses the ratio as is; other types use 1 − ratio. Multiplying by 255·15 makes the
		// value reach the cap quickly, and the int cast truncates. Example with a cap of 100: type
		// 1 at ratio 0.01 gives 38; at 0.1 it gives 382, capped to 100; type 2 at ratio 0.98 gives
		// 76.
		float affectedAlpha = (type != 1) ? 1 - distanceRatio
				: distanceRatio;
		int calcurated = (int) (affectedAlpha * 255 * 15);
		int alpha = (calcurated <= defaultAlpha) ? (calcurated < 0 ? 0
				: calcurated) : defaultAlpha;
		return alpha;
	}

	private void finishFolding()
	{
		// The ended notification receives the event before it is nulled. Input is then permitted
		// again, and activate(false) fires nothing. Clearing event sends the next drawEffect call
		// to the manual-drag path.
		firePageFoldingEnded(event);
		// 次の入力を許可する
		pdfView.getInteractionService().permit(this);
		activate(false);

		event = null;
		activationOffset = null;
	}

	@Override
	public void activate(PointF activationOffset)
	{
		// Stores the offset for confirmStartActivated or the manual-drag frames to add to the
		// touch point, then activates.
		this.activationOffset = activationOffset;
		activate(true);
	}

	public void activate(boolean activated)
	{
		// A call with true while already active, or any call with false, fires nothing. The
		// started notification carries a null event.
		boolean statusChanged = activated && !this.activated;

		this.activated = activated;

		// 状態が変化（アクティブにに変化したとき）は、
		// ページ折り開始を通知する。
		if (statusChanged)
		{
			firePageFoldingStarted(null);
		}
	}

	/**
	 * Starts the page curling at the given touch point if there is a page to
	 * curl to.
	 */
	@Override
	public void confirmStartActivated(PointF touch)
	{
		// && binds before ||. When there is no page in the curl direction, the method returns
		// without creating an event and leaves activation and input unchanged.
		if (forward && !pdf.hasNextPage() || !forward && !pdf.hasPrevPage())
		{
			return;
		}

		event = new PageCurlingEvent();
		event.type = forward ? 1 : 2;
		// step 2 skips the initial push, so drawEffect eases straight from the finger position
		// toward the goal.
		event.step = 2;
		event.touch = touch;
		// event.touch is the same object as touch, so adding the offset here also moves the
		// event's point; the offset is used only once.
		if (activationOffset != null)
		{
			touch.x += activationOffset.x;
			touch.y += activationOffset.y;
			activationOffset = null;
		}

		activate(true);
		// Input stays prohibited until finishFolding calls permit.
		pdfView.getInteractionService().prohibit(this);
	}

	@Override
	public void drawEffect(Canvas canvas, Renderer renderer)
	{
		// In double-page viewing this processor never draws. Every frame calls finishFolding,
		// which fires the ended notification with the current event (possibly null), permits input
		// and deactivates.
		if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING())
		{
			finishFolding();
			return;
		}
		if (event != null)
		{
			// Auto curling
			float goalX, goalY, forceX, forceY, distX, distY, minX, limitY;
			// limitY lies 80% of the way down the page. forceY is negative, so step 1 lifts the
			// point by a share of the bottom 20% band. Example: top 0 and height 1000 give limitY
			// 800 and forceY = −200 × both easing constants.
			limitY = this.renderedPDF.top() + this.renderedPDF.height() * 0.8f;

			forceX = this.renderedPDF.width()
					* LibConfiguration.PAGE_FOLDING_SP_STEP1_EASING
					* LibConfiguration.PAGE_FOLDING_STEP1_EASING_BOOST;
			forceY = (this.renderedPDF.bottom() - limitY)
					* LibConfiguration.PAGE_FOLDING_SP_STEP1_EASING
					* LibConfiguration.PAGE_FOLDING_STEP1_EASING_BOOST * -1f;

			// Left-to-right: a next-page curl pushes left toward a goal one page width beyond the
			// left edge and 1 pixel below the bottom, and a previous-page curl heads to 1 pixel
			// inside the bottom-right corner. Right-to-left mirrors this around the right edge.
			if (pdf.isBookReadDirectionR2L() == false)
			{
				minX = this.renderedPDF.left();

				if (event.type != 1)
				{
					goalX = this.renderedPDF.right() - 1;
					goalY = this.renderedPDF.bottom() - 1;
				}
				else
				{
					forceX *= -1;
					goalX = this.renderedPDF.left() - this.renderedPDF.width()
							- 1;
					goalY = this.renderedPDF.bottom() + 1;
				}
			}
			else
			{
				minX = this.renderedPDF.right();

				if (event.type != 1)
				{
					forceX *= -1;
					goalX = this.renderedPDF.left() + 1;
					goalY = this.renderedPDF.bottom() - 1;
				}
				else
				{
					goalX = this.renderedPDF.right()
							+ this.renderedPDF.width() + 1;
					goalY = this.renderedPDF.bottom() + 1;
				}
			}

			// The distances are taken before this frame's move, so the finish check below uses the
			// distance at the start of the frame.
			distX = goalX - event.touch.x;
			distY = goalY - event.touch.y;

			// Step 1 applies a constant push while the point is within 1 pixel of minX or below
			// limitY. Once neither holds, it switches for good to step 2, which covers a fixed
			// fraction of the remaining distance each frame: with a fraction of 0.2, 100 pixels
			// shrink by 20, then 16, then 12.8.
			if (event.step == 1
					&& (Math.abs(event.touch.x - minX) < 1 || event.touch.y > limitY))
			{
				event.touch.x += forceX;
				event.touch.y += forceY;
			}
			else
			{
				event.step = 2;
				event.touch.x += distX
						* LibConfiguration.PAGE_FOLDING_SP_STEP2_EASING;
				event.touch.y += distY
						* LibConfiguration.PAGE_FOLDING_SP_STEP2_EASING;
			}

			PointF page = event.touch;
			// |distX| over two page widths; width 500 with 400 pixels to go gives 0.4. This ratio
			// drives the flap fade.
			float distanceRatio = Math.abs(distX)
					/ (this.renderedPDF.width() * 2);
			drawFoldedPage(canvas, renderer, page, event.type,
					distanceRatio);

			// The curl ends once the point is within 3 pixels of the goal on both axes; this frame
			// has already been drawn.
			if (Math.abs(distX) < 3 && Math.abs(distY) < 3)
			{
				finishFolding();
			}
		}
		else
		{
			// Non (forced) auto curling - i.e. treat it like an user action

			PointF page = new PointF(interactionState.x1, interactionState.y1);

			// The offset is not cleared here, so it is added again on every frame.
			if (activationOffset != null)
			{
				page.x += activationOffset.x;
				page.y += activationOffset.y;
			}

			// This clamp applies in both reading directions and keeps x one pixel left of the
			// right edge.
			if (page.x >= this.renderedPDF.right())
			{
				page.x = this.renderedPDF.right() - 1;
			}

			float distX;
			// distX is measured from a point one page width beyond the edge the page turns toward.
			// Example: left 0, width 500 and x 250 give 750, a ratio of 0.75.
			if (pdf.isBookReadDirectionR2L() == false)
			{
				distX = page.x
						- (this.renderedPDF.left() - this.renderedPDF.width());
			}
			else
			{
				distX = this.renderedPDF.right()
						+ this.renderedPDF.width() - page.x;
			}

			float distanceRatio = distX / (this.renderedPDF.width() * 2);
			drawFoldedPage(canvas, renderer, page,
					forward ? 1 : 2, distanceRatio);
		}
	}

	// ********** Notification **********

	public void fireNeedLoadingEnd()
	{
		// Each fire method checks for a listener because removeListener can null it. The loading
		// and started notifications are also fired from the worker threads in
		// startFoldingNext/Prev.
		if (listener != null)
		{
			listener.onNeedLoadingEnd();
		}
	}

	public void fireNeedLoadingStart()
	{
		if (listener != null)
		{
			listener.onNeedLoadingStart();
		}
	}

	public void firePageFoldingEnded(PageCurlingEvent event)
	{
		if (listener != null)
		{
			listener.onPageFoldingEnded(event);
		}
	}

	public void firePageFoldingStarted(PageCurlingEvent event)
	{
		if (listener != null)
		{
			listener.onPageFoldingStarted(event);
		}
	}

	// ********** Getter **********

	@Override
	public PageCurlingEvent getEvent()
	{
		// Null unless a curl event exists.
		return event;
	}

	@Override
	public boolean isActivated()
	{
		return activated;
	}

	@Override
	public void removeListener()
	{
		this.listener = null;
	}

	/**
	 * リスナをセットします。
	 * 
	 * @param listener
	 */
	@Override
	public void setListener(PageCurlingListener listener)
	{
		// Holds one listener; a new call replaces the old one.
		this.listener = listener;
	}

	@Override
	public void startFoldingNext()
	{
		// The outer instance is captured because this inside the anonymous Thread refers to the
		// thread itself.
		final SinglePageCurlingProcessor processor = this;

		new Thread()
		{
			@Override
			public void run()
			{
				if (pdf.getPage() < pdf.getPageCount())
				{
					// The automatic curl starts 3 pixels inside the bottom corner on the side that
					// turns: right for left-to-right books, left otherwise.
					PointF touch = new PointF(
							!pdf.isBookReadDirectionR2L() ? renderedPDF.right() - 3f
									: renderedPDF.left() + 3f,
							renderedPDF.getY() + renderedPDF.height() - 3f);

					event = new PageCurlingEvent();
					event.type = 1;
					// step 1 makes drawEffect push the point before switching to easing.
					event.step = 1;
					event.touch = touch;

					// 入力の受け付けを一旦保留（安定表示まで、ボタン操作などを受け付けない）
					pdfView.getInteractionService().prohibit(processor);

					// The loading notifications bracket a synchronous render of the target page on
					// this thread. activate(true), and with it the started notification, follows
					// only after that render returns.
					fireNeedLoadingStart();
					// Target page: the next one, or two ahead in double-page viewing when that
					// page is valid.
					int p = pdf.getPage() + 1;
					if (pdf.getMultiplConfigurationService()
							.get_DOUBLE_PAGE_VIEWING())
					{
						if (pdf.isValidPage(pdf.getPage() + 2))
						{
							p++;
						}
					}

					renderedPDF.getBasicSyncAndDisposeTilesIf(p);

					fireNeedLoadingEnd();

					// Records in the event that the target page was rendered before activation.
					event.newPageRenderDataPrepared = true;

					activate(true);
				}
			}
		}.start();
	}

	@Override
	public void startFoldingPrev()
	{
		final SinglePageCurlingProcessor processor = this;

		new Thread()
		{
			@Override
			public void run()
			{
				if (pdf.hasPrevPage())
				{
					// A previous-page curl starts one page width beyond the page's left edge
					// (right edge for right-to-left), 3 pixels in and 3 pixels above the bottom.
					PointF touch = new PointF(
							!pdf.isBookReadDirectionR2L() ? renderedPDF.getX()
									- renderedPDF.width() + 3f : renderedPDF
									.right()
									+ renderedPDF.width() - 3f,
							renderedPDF.getY() + renderedPDF.height() - 3f);

					event = new PageCurlingEvent();
					event.type = 2;
					event.step = 1;
					event.touch = touch;

					// 入力の受け付けを一旦保留（安定表示まで、ボタン操作などを受け付けない）
					pdfView.getInteractionService().prohibit(processor);

					fireNeedLoadingStart();
					// Target page: the previous one, or two back in double-page viewing when that
					// page is valid.
					int p = pdf.getPage() - 1;
					if (pdf.getMultiplConfigurationService()
							.get_DOUBLE_PAGE_VIEWING())
					{
						if (pdf.isValidPage(pdf.getPage() - 2))
						{
							p--;
						}
					}

					renderedPDF.getBasicSyncAndDisposeTilesIf(p);

					fireNeedLoadingEnd();

					activate(true);
				}
			}
		}.start();
	}
}
