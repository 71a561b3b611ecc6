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

/**
 * Signature drawing panel class.
 *
 */

/**
 * JPanel class that manages the actual signing area
 */
public class SignatureDisplayPanel extends JPanel {

    /**
     * Logger variable
     */
    private static final Logger LOGGER = Logger.getLogger(SignatureDisplayPanel.class.getName());
    /**
     * Color to draw the signature.
     */
    private Color foregroundColor;
    /**
     * Color to draw the background.
     */
    private Color backgroundColor;

    /**
     * If true, the panel will be a white-to-checkerboard background to simulate transparent and be filled with the
     * background color.
     */
    private boolean transparentBackground;
    /**
     * The size of the chosenRenderer line.
     */

    private int lineSize;

    /**
     * Protected area width in pixels. Prevents signing and drawing in the Okay done buttons on the preview image, for example
     */
    private int deadWidth;

    /**
     * Protected area height in pixels. Prevents signing and drawing in the Okay done buttons on the preview image, for example
     */
    private int deadHeight;

    /**
     * Current renderer instance.
     */
    private transient Renderer renderer;

    /**
     * Anti-alias the drawing.
     */
    private boolean antialias;

    /**
     * Can we use the mouse to sign?
     */
    private boolean mousesigning = false;

    /**
     * List of all the strokes the user has drawn.
     */
    private final List<List<Point>> strokes = new LinkedList<>();

    /**
     * Size of the squares in the checkerboard pattern used for the background when the user selects transparent.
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


    /**
     * @param foregroundColor       Initial color of drawing.
     * @param backgroundColor       Initial fill color of panel.
     * @param transparentBackground Should the background start transparent?
     */
    SignatureDisplayPanel(Color foregroundColor, Color backgroundColor, boolean transparentBackground) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.transparentBackground = transparentBackground;
        this.setLayout(null); // Override the centering for superclass.
        if (LicenseUtility.isLicensed()) {
            // Can use the mouse to sign
            this.mousesigning = true;
        }
        this.licenseMessageShown = false;
        this.licenseMessageDelay = 10;
        addEventListeners();
    }

    /**
     * add mouse listeners to collect ink points and trigger redraws etc.
     */
    private void addEventListeners() {
        // Check on some event listeners so we can answer certain questions
        // the user might need answers to or turn off mouse signature capture
        // if not licensed
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (mousesigning) {
                    addPoint(getPoint(e));
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (mousesigning) {
                    endStroke();
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                if (mousesigning) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setCursor(Cursor.getDefaultCursor());
            }
        });
        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                if (mousesigning) {
                    addPoint(getPoint(e));
                } else {
                    licenseMessageDelay--;
                    if (!licenseMessageShown && licenseMessageDelay <= 0) {
                        // The evaluation user has kept dragging for a while. Explain the situation.
                        licenseMessageShown = true;
                        showLicenseMessage(null);
                    }
                }
            }

        });
    }

    /**
     * Return a new point object scaled to the current size of the panel based on the location of the mouse event.
     *
     * @param e MouseEvent which triggered this question
     * @return point as expressed by a percentage within the currently drawable area of the screen.
     */
    private Point getPoint(MouseEvent e) {
        var scaledX = (double) e.getX() / (getWidth() - this.deadWidth);
        var scaledY = (double) e.getY() / (getHeight() - this.deadHeight);
        if (scaledY > 1) {
            scaledY = 1;
        }
        return new Point(scaledX, scaledY, System.currentTimeMillis());

    }

    /**
     * paint component override - re-paints all parts of the panel background and drawings
     *
     * @param g Graphics to paint.
     */
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        var g2 = (Graphics2D) g;
        if (antialias) {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        if (this.transparentBackground) {
            drawCheckerBoard(g2);
        } else {
            if (this.backgroundColor.getAlpha() != 255) {
                // Not a solid fill; draw a checkerboard pattern underneath.
                drawCheckerBoard(g2);
            }
            g2.setColor(this.backgroundColor);
            g2.fillRect(0, 0, getWidth(), getHeight());
        }
        // Show the dead area, if applicable.
        if (this.deadHeight > 0) {
            // Just a light gray area indicating an excluded space at the bottom. Its height will change with the dead height.
            g2.setColor(new Color(0.0f, 0.0f, 0.0f, 0.1f));
            g2.fillRect(0, getHeight() - deadHeight, getWidth(), deadHeight);
        }
        var w = getWidth() - deadWidth;
        var h = getHeight() - deadHeight;
        g2.setColor(this.foregroundColor);
        g2.setClip(0, 0, w, h); // Clip all drawing to within the drawable area.

        try {
            for (List<Point> stroke : strokes) {
                if (stroke.size() == 1) {
                    Point point = stroke.get(0);
                    var x = point.getX() * w;
                    var y = point.getY() * h;
                    g2.fill(new Ellipse2D.Double(x - lineSize / 2.0, y - lineSize / 2.0, lineSize, lineSize));
                } else {
                    if (stroke.size() > 1) {
                        for (var i = 1; i < stroke.size(); i++) {
                            var p1 = stroke.get(i - 1);
                            var p2 = stroke.get(i);

                            var l = renderer.renderPoints(p1.getX() * w, p1.getY() * h, p2.getX() * w, p2.getY() * h, getLineSize());

                            g2.setStroke(new BasicStroke((float) l.getWidth(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                            g2.draw(new Line2D.Double(l.getX1(), l.getY1(), l.getX2(), l.getY2()));
                        }
                    }
                }

            }
        } catch (ConcurrentModificationException e) {
            LOGGER.log(Level.FINEST, "Concurrent modification of canvas detected, trying again later.", e);
        }
        g2.setClip(0, 0, getWidth(), getHeight()); // Set clip back to "everything"
        if (this.licenseMessageShown) {
            showLicenseMessage(g2);
        }
    }

    /**
     * Draw checkerboard pattern into rectangle for the background if a solid white fill is not used.
     *
     * @param g - Graphics object to update.
     */
    private void drawCheckerBoard(Graphics g) {
        //TODO: This needs to be optimized; make it draw an image and return rather than looping for every
        // square at every call.
        Color[] colors = {Color.WHITE, new Color(240, 240, 240)};

        for (var i = 0; i < getWidth(); i += CHECKER_SIZE) {
            var col = i / CHECKER_SIZE % 2;
            for (var j = 0; j < getHeight(); j += CHECKER_SIZE) {

                g.setColor(colors[col]);
                g.fillRect(i, j, CHECKER_SIZE, CHECKER_SIZE);
                col = (col + 1) % 2;
            }
        }
    }

    /**
     * Add a point to the current drawing stroke.
     *
     * @param point Point to add to the stroke
     */
    void addPoint(Point point) {
        if (strokes.isEmpty()) {
            strokes.add(new LinkedList<>());
        }
        List<Point> stroke = strokes.get(strokes.size() - 1);
        stroke.add(point);
        var w = getWidth() - deadWidth;
        var h = getHeight() - deadHeight;

        var g = (Graphics2D) getGraphics();
        g.setColor(this.foregroundColor);
        g.setClip(0, 0, w, h);
        if (antialias) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        if (stroke.size() > 1) {
            var p1 = stroke.get(stroke.size() - 2);
            var p2 = stroke.get(stroke.size() - 1);

            var l = renderer.renderPoints(p1.getX() * w, p1.getY() * h, p2.getX() * w, p2.getY() * h, getLineSize());

            g.setStroke(new BasicStroke((float) l.getWidth(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.draw(new Line2D.Double(l.getX1(), l.getY1(), l.getX2(), l.getY2()));
        } else {
            var x = point.getX() * w;
            var y = point.getY() * h;
            g.fill(new Ellipse2D.Double(x - lineSize / 2.0, y - lineSize / 2.0, lineSize, lineSize));
        }
        g.setClip(0, 0, getWidth(), getHeight()); // Set clip back to "everything"
        g.dispose();
    }

    /**
     * Clear out an existing stroke
     */
    void endStroke() {
        strokes.add(new LinkedList<>());
    }

    /**
     * Clear out all existing strokes.
     */
    void clearPoints() {
        strokes.clear();
        repaint();
        licenseMessageShown = false;
    }

    /**
     * @return Returns the current foreground color.
     */
    Color getForegroundColor() {
        return foregroundColor;
    }

    /**
     * Sets a new foreground color for the panel.
     *
     * @param foregroundColor new color to set
     */
    void setForegroundColor(Color foregroundColor) {
        this.foregroundColor = foregroundColor;

        repaint();
    }

    /**
     * @return Returns the current background color
     */
    Color getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Sets a new background color if the background is not transparent
     *
     * @param backgroundColor new color to set for background
     */
    void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;

        repaint();
    }

    /**
     * @param transparentBackground background selector - true to a checkered background
     */
    void setTransparentBackground(boolean transparentBackground) {
        this.transparentBackground = transparentBackground;

        repaint();
    }

    /**
     * @return gets the renderer used for drawing
     */
    Renderer getRenderer() {
        return renderer;
    }

    /**
     * sets the renderer for drawing on screen
     *
     * @param renderer renderer to set for drawing
     */
    void setRenderer(Renderer renderer) {
        this.renderer = renderer;

        repaint();
    }

    /**
     * @return the selected line size to draw
     */
    int getLineSize() {
        return lineSize;
    }

    /**
     * sets the new line size for rendering a drawing on the screen
     *
     * @param lineSize line size to set for drawing
     */
    void setLineSize(int lineSize) {
        this.lineSize = lineSize;

        repaint();
    }

    /**
     * @return the dead width
     */
    int getDeadWidth() {
        return deadWidth;
    }

    /**
     * @param deadWidth sets the dead width area - used for buttons etc.
     */
    void setDeadWidth(int deadWidth) {
        this.deadWidth = deadWidth;
    }

    /**
     * @return The preview's dead height.
     */
    int getDeadHeight() {
        return deadHeight;
    }


    /**
     * Sets the dead height of the preview - used to clear buttons or actions from signature drawings
     *
     * @param deadHeight sets the area of dead height
     */
    void setDeadHeight(int deadHeight) {
        this.deadHeight = deadHeight;
    }

    /**
     * @param antialias anti-aliasing is turned on if true.
     */
    void setAntialias(boolean antialias) {
        this.antialias = antialias;
        repaint();
    }

    /**
     * @return List of points that represent strokes of drawings
     */
    protected List<List<Point>> getStrokes() {
        return strokes;
    }

    /**
     * Only show and draw the license message once, even if they don't survive the experience, that sort of thing.
     *
     * @param graphics - g2 component of the method or a new graphic with a new image
     */
    private void showLicenseMessage(Graphics2D graphics) {
        var w = getWidth() - this.deadWidth;
        var h = getHeight() - this.deadHeight;

        var g = (graphics != null ? graphics : (Graphics2D) getGraphics());
        g.setColor(this.foregroundColor);
        g.setClip(0, 0, w, h);

        var f = new Font(Font.DIALOG, Font.PLAIN, 12);
        g.setFont(f);
        var as = new AttributedString("This product is not licensed for mouse signing. Visit https://portal.signpad.example to acquire an evaluation license.");
        AttributedCharacterIterator aci = as.getIterator();
        LineBreakMeasurer lbm = new LineBreakMeasurer(aci, g.getFontRenderContext());
        var textTop = -1.0;
        while (lbm.getPosition() < aci.getEndIndex()) {
            var tl = lbm.nextLayout(w);
            var rect = tl.getBounds();

            if (textTop < 0) {
                // First line
                textTop = rect.getHeight() + 10;
            }
            var leftMargin = w / 2d - rect.getWidth() / 2d;
            g.setColor(Color.WHITE);
            g.fillRect((int) Math.floor(leftMargin), (int) Math.floor(textTop - tl.getAscent() + tl.getDescent()), (int) Math.ceil(rect.getWidth()), (int) Math.ceil(rect.getHeight()));
            g.setColor(new Color(160, 160, 160));
            tl.draw(g, (float) leftMargin, (float) textTop);
            textTop += tl.getDescent() + tl.getLeading() + tl.getAscent();
        }
        if (graphics == null) {
            g.dispose();
        }
    }
}
