package com.garrafen.testsupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Finds the windows and buttons that the code under test shows, for Swing tests under Xvfb.
 */
public final class SwingSupport {

    private SwingSupport() {
    }

    /**
     * Waits up to 20 seconds for a showing window of a type that the predicate accepts.
     */
    public static <T extends Window> T waitForWindow(Class<T> type, Predicate<T> which) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            List<T> found = new ArrayList<>();
            SwingUtilities.invokeAndWait(() -> {
                for (Window window : Window.getWindows()) {
                    if (type.isInstance(window) && window.isShowing() && which.test(type.cast(window))) {
                        found.add(type.cast(window));
                    }
                }
            });
            if (!found.isEmpty()) {
                return found.get(0);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No " + type.getSimpleName() + " was shown");
    }

    /**
     * Clicks the button with this text later on the event thread (the click may open a modal dialog).
     */
    public static void clickLater(Container container, String text) {
        AbstractButton button = find(container, AbstractButton.class, b -> text.equals(b.getText())).get(0);
        SwingUtilities.invokeLater(button::doClick);
    }

    /**
     * Every component of a type below the container that the predicate accepts, in order.
     */
    public static <T extends Component> List<T> find(Container container, Class<T> type, Predicate<T> which) {
        List<T> found = new ArrayList<>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child) && which.test(type.cast(child))) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type, which));
            }
        }
        return found;
    }

    /**
     * Disposes every window that is left, on the event thread.
     */
    public static void disposeAll() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
    }
}
