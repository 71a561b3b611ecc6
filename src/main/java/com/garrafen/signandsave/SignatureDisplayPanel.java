/*
 * Collects mouse input as strokes of points stored as fractions of the signing area (the panel
 * minus a dead strip on the right and bottom) and paints them. A press or drag appends a point to
 * the last stroke in the shared strokes list and draws only the new dot or segment at once. A
 * release opens a new empty stroke. paintComponent redraws every stroke by scaling the fractions
 * back to pixels. A renderer has to be set before any stroke of two or more points is painted.
 * When canMouseSign is false, drags are counted and a notice is then overlaid on the signing area.
 */
package com.garrafen.signandsave;

import com.garrafen.signandsave.renderers.Renderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ConcurrentModificationException;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.MenuSelectionManager;

public class SignatureDisplayPanel extends JPanel {
    private static final Logger LOGGER = Logger.getLogger(SignatureDisplayPanel.class.getName());
    private Color foregroundColor;
    private Color backgroundColor;
    private boolean transparentBackground;
    private int lineSize;
    /**
     * Pixels at the right edge kept out of the signing area: coordinates are divided by width
     * minus this, and the drawing clip stops there.
     */
    private int deadWidth;
    /**
     * Pixels at the bottom kept out of the signing area; paintComponent tints this strip grey, and
     * getPoint clamps y so a point there lands on the area's lower edge.
     */
    private int deadHeight;
    /**
     * Turns two consecutive pixel points and the line size into the Line that is drawn, so it
     * decides each segment's width and endpoints. It is transient, so serialization skips it.
     */
    private transient Renderer renderer;
    private boolean antialias;

    /**
     * One inner list per stroke, with the last one being extended. endStroke appends an empty
     * list, so empty strokes are normal and painting skips them.
     */
    private final List<List<Point>> strokes = new LinkedList<>();

    /**
     * Side length in pixels of each square in the checkerboard drawn behind a transparent or
     * translucent background.
     */
    private static final int CHECKER_SIZE = 20;

    /**
     * Only show the license message once or things get ridiculous.
     */
    private boolean licenseMessageShown;

    /**
     * Don't show the license message right away: wait for several drag events first
     */
    private int licenseMessageDelay;

    private static final Cursor DEFAULT_CURSOR_IN = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    private static final Cursor DEFAULT_CURSOR_OUT = DEFAULT_CURSOR_IN;
    private static final Cursor CROSSHAIR_CURSOR = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
    private static final Cursor WAIT_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

    /**
     * Cursors applied on mouse enter and exit; setCursorsDefault and setCursorWait switch both of
     * them.
     */
    private Cursor cursorIn;
    private Cursor cursorOut;

    /**
     * Used to close any open menu as soon as a point is drawn.
     */
    private static final MenuSelectionManager menuSelectionManager = MenuSelectionManager.defaultManager();

    /**
     * The renderer, line size, dead sizes and antialias flag keep their defaults (null, 0, false)
     * until their setters are called.
     */
    SignatureDisplayPanel(Color fgColor, Color bgColor, boolean transparentBg) {
        foregroundColor = fgColor;
        backgroundColor = bgColor;
        transparentBackground = transparentBg;
        cursorIn = DEFAULT_CURSOR_IN;
        cursorOut = DEFAULT_CURSOR_OUT;

        setLayout(null);
        this.licenseMessageShown = false;
        // The countdown of refused drags before the notice; 10 means the tenth refused drag shows
        // it.
        this.licenseMessageDelay = 10;

        addEventListeners();
    }

    private void addEventListeners() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // A press adds the first point of the current stroke, which is drawn as a dot
                // until a drag adds a second point.
                if (SignAndSaveManager.canMouseSign()) {
                    addPoint(getPoint(e));
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (SignAndSaveManager.canMouseSign()) {
                    // Closing the stroke here makes the next press start a separate stroke rather
                    // than joining a line to the last point.
                    endStroke();
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                setCursor(cursorIn);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setCursor(cursorOut);
            }
        });

        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                if (SignAndSaveManager.canMouseSign()) {
                    addPoint(getPoint(e));
                } else {
                    // The counter only goes down on refused drags. clearPoints resets the flag but
                    // not this counter, so after a clear the next refused drag shows the notice
                    // again at once.
                    licenseMessageDelay--;
                    if (!licenseMessageShown && licenseMessageDelay <= 0) {
                        // The evaluation user has kept dragging for a while. Explain the situation.
                        licenseMessageShown = true;
                        // Passing null makes showLicenseMessage draw with its own Graphics. After
                        // that, paintComponent redraws the notice on every paint while the flag is
                        // set.
                        showLicenseMessage(null);
                    }
                }
            }
        });
    }

    public void setCursorsDefault() {
        // The crosshair is used only when mouse signing is allowed; otherwise the pointer gives no
        // hint that the area can be drawn on.
        if (SignAndSaveManager.canMouseSign()) {
            cursorIn = CROSSHAIR_CURSOR;
        } else {
            cursorIn = DEFAULT_CURSOR_IN;
        }
        cursorOut = DEFAULT_CURSOR_OUT;

        setCursor(cursorIn);
    }

    public void setCursorWait() {
        cursorIn = WAIT_CURSOR;
        cursorOut = WAIT_CURSOR;

        // The wait cursor is set at once, without waiting for the pointer to enter.
        super.setCursor(WAIT_CURSOR);
    }

    /**
     * Divides the pixel position by the signing-area size. For example, width 400 with deadWidth 0
     * and x 100 gives 0.25. Only y is clamped, to 1. The time of the event is stored with the
     * point.
     */
    private Point getPoint(MouseEvent e) {
        double x = (double) e.getX() / (getWidth() - deadWidth);
        double y = (double) e.getY() / (getHeight() - deadHeight);

        if (y > 1) {
            y = 1;
        }

        return new Point(x, y, System.currentTimeMillis());
    }

    @Override
    public void paintComponent(final Graphics g) {
        super.paintComponent(g);

        Graphics2D g2d = (Graphics2D) g;
        if (antialias) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

        // With a transparent background only the checkerboard shows. Otherwise the background
        // colour is filled over it, and the checkerboard is drawn first only when that colour is
        // translucent so it can show through.
        if (transparentBackground) {
            drawCheckerBoard(g2d);
        } else {
            if (backgroundColor.getAlpha() != 255) {
                drawCheckerBoard(g2d);
            }
            g2d.setColor(backgroundColor);
            g2d.fillRect(0, 0, getWidth(), getHeight());
        }

        // Draw the dead space of the signature panel
        if (deadHeight > 0) {
            // A black fill at 10% alpha, drawn over the background to shade the dead strip.
            g2d.setColor(new Color(0, 0, 0, .1f));
            g2d.fillRect(0, getHeight() - deadHeight, getWidth(), deadHeight);
        }

        // Calculate the area of the signature panel, adjusted for the dead space
        int signaturePanelWidth = getWidth() - deadWidth;
        int signaturePanelHeight = getHeight() - deadHeight;

        g2d.setColor(foregroundColor);
        // The clip keeps strokes out of the dead strip.
        g2d.setClip(0, 0, signaturePanelWidth, signaturePanelHeight);

        try {
            for (List<Point> pList : strokes) {
                // A one-point stroke becomes a filled circle of diameter lineSize centred on the
                // point. For example, lineSize 6 at pixel (100, 50) gives an ellipse at (97, 47)
                // of size 6 by 6.
                if (pList.size() == 1) {
                    Point p = pList.get(0);
                    g2d.fill(new Ellipse2D.Double(
                            p.getX() * signaturePanelWidth - (((double) lineSize) / 2),
                            p.getY() * signaturePanelHeight - (((double) lineSize) / 2),
                            lineSize,
                            lineSize
                    ));
                } else if (pList.size() > 1) {
                    // Draws each pair of neighbouring points as a round-capped line whose width
                    // comes from the renderer, so segments of one stroke can differ in width.
                    for (int i = 1; i < pList.size(); i++) {
                        Point prevPoint = pList.get(i - 1);
                        Point curPoint = pList.get(i);

                        Line line = renderer.renderPoints(
                                prevPoint.getX() * signaturePanelWidth,
                                prevPoint.getY() * signaturePanelHeight,
                                curPoint.getX() * signaturePanelWidth,
                                curPoint.getY() * signaturePanelHeight,
                                getLineSize()
                        );

                        g2d.setStroke(new BasicStroke((float) line.getWidth(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                        g2d.draw(new Line2D.Double(line.getX1(), line.getY1(), line.getX2(), line.getY2()));
                    }
                }
            }
        } catch (ConcurrentModificationException exc) {
            // If the list changes while it is being walked, this frame stops early and is only
            // logged at FINEST; a later repaint draws all strokes again.
            LOGGER.log(Level.FINEST, "Concurrent modification of canvas detected, trying again later.", exc);
        }

        g2d.setClip(0, 0, getWidth(), getHeight()); // re-enable the rest of the canvas
        if (this.licenseMessageShown) {
            showLicenseMessage(g2d);
        }
    }

    /**
     * The colour is picked by column parity and flips on each row. For example, the column at x =
     * 20 starts dark (c = 1), and its next square below is light.
     */
    private void drawCheckerBoard(final Graphics g) {
        final Color checkerLight = Color.WHITE;
        final Color checkerDark = new Color(240, 240, 240);

        final Color[] checkerBoard = {checkerLight, checkerDark};

        for (int x = 0; x < getWidth(); x += CHECKER_SIZE) {
            int c = (x / CHECKER_SIZE) % 2;

            for (int y = 0; y < getHeight(); y += CHECKER_SIZE) {
                g.setColor(checkerBoard[c]);
                g.fillRect(x, y, CHECKER_SIZE, CHECKER_SIZE);
                c = (c + 1) % 2;
            }
        }
    }

    /**
     * Draws the new point straight onto the panel's Graphics instead of repainting, so drawing
     * stays quick. The same output is rebuilt by paintComponent on the next full paint.
     */
    void addPoint(final Point point) {
        // Clear any selected menu items.
        menuSelectionManager.clearSelectedPath();

        // If the list of strokes is empty, add a new, empty stroke
        if (strokes.isEmpty()) {
            // The list is empty before the first point and after clearPoints, so a stroke has to
            // exist before the last one can be taken.
            strokes.add(new LinkedList<>());
        }

        // Go to the last stroke on the list.
        List<Point> currentStroke = strokes.get(strokes.size() - 1);

        // Add the current point to that stroke.
        currentStroke.add(point);

        // Calculate the area of the signature panel, adjusted for the dead space
        int signaturePanelWidth = getWidth() - deadWidth;
        int signaturePanelHeight = getHeight() - deadHeight;

        Graphics2D g2d = (Graphics2D) getGraphics();
        g2d.setColor(foregroundColor);
        g2d.setClip(0, 0, signaturePanelWidth, signaturePanelHeight);

        if (antialias) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }

        // Only the newest segment is drawn here; earlier segments are already on screen.
        if (currentStroke.size() > 1) { // Have added at least 2 points
            Point oldest = currentStroke.get(currentStroke.size() - 2);
            Point latest = currentStroke.get(currentStroke.size() - 1);


            Line line = renderer.renderPoints(
                    oldest.getX() * signaturePanelWidth,
                    oldest.getY() * signaturePanelHeight,
                    latest.getX() * signaturePanelWidth,
                    latest.getY() * signaturePanelHeight,
                    getLineSize()
            );

            g2d.setStroke(new BasicStroke((float) line.getWidth(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g2d.draw(new Line2D.Double(line.getX1(), line.getY1(), line.getX2(), line.getY2()));
        } else {
            // Only have a single point, fill an ellipse for the point.
            g2d.fill(new Ellipse2D.Double(
                    point.getX() * signaturePanelWidth - (((double) lineSize) / 2),
                    point.getY() * signaturePanelHeight - (((double) lineSize) / 2),
                    lineSize,
                    lineSize
            ));
        }

        g2d.setClip(0, 0, getWidth(), getHeight()); // re-enable the rest of the canvas
        // This Graphics came from getGraphics, so it is released here.
        g2d.dispose();
    }

    void endStroke() {
        // Appending an empty list is what ends a stroke: addPoint always extends the last list.
        strokes.add(new LinkedList<>());
    }

    void clearPoints() {
        strokes.clear();
        repaint();
        // Clearing the flag lets the notice appear again on later refused drags.
        licenseMessageShown = false;
    }

    Color getForegroundColor() {
        return foregroundColor;
    }

    void setForegroundColor(Color c) {
        foregroundColor = c;
        repaint();
    }

    Color getBackgroundColor() {
        return backgroundColor;
    }

    void setBackgroundColor(Color c) {
        backgroundColor = c;
        repaint();
    }

    void setTransparentBackground(boolean transparent) {
        transparentBackground = transparent;
        repaint();
    }

    Renderer getRenderer() {
        return renderer;
    }

    void setRenderer(Renderer renderer) {
        this.renderer = renderer;
        repaint();
    }

    int getLineSize() {
        return lineSize;
    }

    void setLineSize(int lineSize) {
        this.lineSize = lineSize;
        repaint();
    }

    int getDeadWidth() {
        return deadWidth;
    }

    void setDeadWidth(int deadWidth) {
        this.deadWidth = deadWidth;
    }

    int getDeadHeight() {
        return deadHeight;
    }

    void setDeadHeight(int deadHeight) {
        this.deadHeight = deadHeight;
    }

    void setAntialias(boolean antialias) {
        this.antialias = antialias;
        repaint();
    }

    /**
     * Returns the live list itself, so callers see the panel's current strokes and any change they
     * make changes what is painted.
     */
    protected List<List<Point>> getStrokes() {
        return strokes;
    }

    /**
     * Wraps the notice to the signing-area width and draws each line in grey, centred on a white
     * box. With a null argument it gets its own Graphics and releases it at the end.
     */
    private void showLicenseMessage(final Graphics2D g2d) {
        // Calculate the area of the signature panel, adjusted for the dead space
        int signaturePanelWidth = getWidth() - deadWidth;
        int signaturePanelHeight = getHeight() - deadHeight;

        Graphics2D g2 = g2d;

        if (g2 == null) {
            g2 = (Graphics2D) getGraphics();
        }

        g2.setColor(foregroundColor);
        g2.setClip(0, 0, signaturePanelWidth, signaturePanelHeight); // enable only the signature panel

        Font font = new Font("Dialog", Font.PLAIN, 12);
        g2.setFont(font);

        String message = "This product is not licensed for mouse signing. Visit https://portal.example "
                + "to acquire an evaluation license.";

        AttributedString as = new AttributedString(message);
        AttributedCharacterIterator acif = as.getIterator();
        LineBreakMeasurer lbm = new LineBreakMeasurer(acif, g2.getFontRenderContext());

        // -1 marks that the first line is not placed yet; its baseline is set to its bounds height
        // plus 10.
        double y = -1;
        while (lbm.getPosition() < acif.getEndIndex()) {
            TextLayout l = lbm.nextLayout(signaturePanelWidth);

            Rectangle2D box = l.getBounds();

            if (y < 0) {
                y = box.getHeight() + 10;
            }

            double center = ((double) signaturePanelWidth / 2) - (box.getWidth() / 2);

            g2.setColor(Color.WHITE);
            g2.fillRect(
                    (int) Math.floor(center),
                    (int) Math.floor(y - l.getAscent() + l.getDescent()),
                    (int) Math.ceil(box.getWidth()),
                    (int) Math.ceil(box.getHeight()));

            g2.setColor(new Color(160, 160, 160));
            l.draw(g2, (float) center, (float) y);
            // The next baseline moves down by one full line height: descent, leading and the next
            // ascent.
            y += l.getDescent() + l.getLeading() + l.getAscent();
        }

        // Only a Graphics obtained here is released; a caller's Graphics stays usable.
        if (g2d == null) g2.dispose();
    }

}
