/*
 * Builds the settings for an updater and opens its about dialog, as a hand-run check of that
 * dialog. main first switches Swing to the platform look and feel, then reads a license file fully
 * into memory and Base64-encodes it. It then fills a Properties object with fixed text values, the
 * encoded license among them, passes it to the AutoUpdater constructor and calls showAboutDialog
 * on the result. The license read must finish before the properties are built, because its encoded
 * text is one of the values.
 */
package com.garrafen.autoupdater;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Base64;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class Test {

  /**
   * Takes no arguments. An IOException from opening or reading the license file ends main before
   * any property is set or any dialog appears.
   */
  public static void main(String[] args) throws IOException, ParseException {

    // Runs before any Swing component exists, so the dialog opened at the end is drawn with the
    // platform look and feel.
    try {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (ClassNotFoundException ex) {
        // Each of the four catch blocks only logs at SEVERE and lets main go on, so a failed
        // switch leaves the default look and feel in place and is not fatal.
        Logger.getLogger(Test.class.getName()).log(Level.SEVERE, null, ex);
    } catch (InstantiationException ex) {
        Logger.getLogger(Test.class.getName()).log(Level.SEVERE, null, ex);
    } catch (IllegalAccessException ex) {
        Logger.getLogger(Test.class.getName()).log(Level.SEVERE, null, ex);
    } catch (UnsupportedLookAndFeelException ex) {
        Logger.getLogger(Test.class.getName()).log(Level.SEVERE, null, ex);
    }

    // Declared outside the try so the finally block can close the stream even when reading throws
    // partway.
    InputStream is = null;
    // Left unassigned here; the compiler accepts its use later only because any exception in the
    // try leaves main before that use.
    String license;
    try {

      is = new FileInputStream("C:\\Projects\\signandsave\\libraries\\license\\license.rtf");
      // Collects the whole file in memory, because Base64 encoding below needs every byte at once.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // 4096-byte chunks; a 10000-byte file takes three reads (4096, 4096, 1808) and then a fourth
      // that returns -1 to end the loop.
      byte[] buffer = new byte[0x1000];
      int n;
      // The test is >= 0 and not > 0: with a non-empty buffer read blocks until at least one byte
      // arrives or returns -1 at end of stream, so only -1 stops the loop.
      while ((n = is.read(buffer)) >= 0)
        baos.write(buffer, 0, n);

      // Turns the raw bytes into text that can be stored as a property value. Every 3 bytes become
      // 4 characters with padding, so 10 bytes give 16 characters. An empty file gives an empty
      // string.
      license = Base64.getEncoder().encodeToString(baos.toByteArray());

    } finally {
      // The close is wrapped on its own so that a failure while closing neither hides an exception
      // from the read nor stops main after a good read.
      try {
        if (is != null)
          is.close();
      } catch (IOException ex) {
        // Do nothing.
      }
    }

    // Every value set below is a plain string, including numbers and binary data, since
    // Properties.setProperty takes only strings.
    Properties properties = new Properties();
    properties.setProperty("service.url", "https://services.vendor.example/releases");
    properties.setProperty("project.name", "scriptouch-signandsave");
    // The image is kept as a Base64 text literal, in the same encoded form as the license, so it
    // travels in the same string-only map.
    properties.setProperty("project.icon", "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAAABmJLR0QA/wD/AP+gvaeTAAAACXBIWXMAAAKYAAACmAE200ffAAAAB3RJTUUH3gENEzQMhxaEZwAACtRJREFUeNrtnV1sHFcVx//nzszurFM7brxO7O0mdVIX85EUwUPTEqhaxIeE1IIq9aEICYFaiUp9olCoqr4gISFEeeCpPIAQKhQQIHioQKRCKk1LU3BoWpImLYkTp+x4nS9/z8zOzD08ZMZsNmt7193Z7NrnJ418Z3bm7p17/nPuuWfGO4AgCIIgCIIgCIIgCIIgCIIgCIIgCIIgCIIgCIIgCN0Ktbiuvrg822HnqQD0AmAAc2L2/2O2uJN3xuW5uLM7BStuWyQCuNZorRbAzhZ7llYJfSeA4ma398jIiJ2WACju4GIHCsCK21XYzNYvFov9APrz+Xxv2kNAp3oAb7Maf8+ePVt9399VqVQ8wzDmu0UA9grb/SZjjCQGcNfRBiM+vhYNoNINxt+1a9eNQRDcHre3VC6Xl9KKAVo1BJgAjsQGq7e8UzXjaLS+9QwBnwBwcYU2eACe7nTjFwqFMa3155h5wDCMoFQqvVN98bTFA9x1113fBlBSSh1h5lx8ZdvVZSJaXvc876ZyufyR5Hjmay72WwYGBp7u6+ub0FozESU7MAAk68lnrusOTE9Pf5iIvJtvvvnrWutr9q+tQ2vNjuPcu7S0tLX2y+P2kFLqy6OjoyeTzUm91XVVtyUMw2hyctIzTfNQPp+/MDU1tdu27RnbtmeOHTvWUm9SLBZvIqLPAhgG4DLz2cHBwcOTk5O6JXmA/fv3f94wjG1a6xuDIBiZnZ19gIiGDMNAJpOZ7+npmSKiXgA3AsjKhAvwff/M1NTUCIAHtdavKqUm8vn8Py3L2uc4DgP4VqlU+lGhUHi1r6/vjS1btmw9f/785SAIDjqO87vh4eEvATjrOM5L9eofGhoaVErdYRjGncy8HYBHRHMA/nzu3LlD8bD13vIA+Xy+17Ksx6Mo+mYURdlY8ejv76/erTcMw14x+dVEUZQUP6iUqhfv7C0Wi3drrfcbhhECOKC1nieiQrFYvKi1/gGAo8Vi8RlmNohomJlHlFJFrXWBiBQAj5k9Ilpg5jeiKPplqVS60KpEkJHJZI4C2F2pVHwxaXOEYZgUn1phl4e11g/X2X6v1vpeAFBKvQ/A74kIAHwicmODuwAWAZwC8EfLsl44ffr0mhnZZgUQMfMviOjxIAjEouv3ACUi8ph5T80u5wFcAjBWs30GQBnALQAWAByO3fkEEb3FzMe01m8NDw+fGh8fb8owTQ8BjuM8tWPHjp8GQXAQwHZcybELzQngsSiKXlVKTdTs8sNSqfS9QqHANUHnrx3H+VqhUDgRRdEhx3EeqVd/qVRa13Sracrl8kS5XB5N6shmsw8R0W3M/IhSCtls9reWZc3ncrkzSqltzPxpAIMA3gawHPnXlO0OTCA1QvXsgVfbxswVANNENK+1dg3D+FMURacsy3oNwBwRvRjv+2ClUrmYyWQWlFJzSqlSbOD3t7rxrerwvwLYCuCj8fprscu6L56LHoii6PVyuby4WiWjo6NZrbXtOM5e3/cPrZrZsaz7BgcHX1ZKsVKK4/GRAWBmZoYBoFKp2IuLi8/HQvsQgADA60T0ZqFQeNQ0TQYA0zQ5m80yANi2zQAwPj7OAL4L4PFVmnEWwMhm92wZAHcDuL9K8Z+Jt6030TSEK3fueJVlXwP13BC346H4mEvx+scbbMc31mjDeLcbj+JU5/0A9tTzCLlcbr9SqkhEOk5saAA6TnBoZjZ839+ZdEpVEgS5XO4UEUXrnDNvj6Kov27GSakF27bXHPCiKMrFbbvGbff09Lyzpm9nNjzP28nMmXofZzKZKdM059/zGMKsAChmVtXl+K9Ruy0Mw8OVSuV0vYkGgL8DeLkZAfwEwFdX2iGXy0EpBaUUiGh5qV6v/SyeogiNCwBaa2itGyrHw9tqVX4RwHONpm8fFBNsOB5odEcVB0jCxqKnGQEImxgRgAhAEAEImxYzrYqJCL2967tNEAQBXNcV63SrAAzDwMGDBzE2Nrau48MwxJNPPolnn31WLNSNQ8Dw8PCy8acuuTj57iymLruYWaggjDS0Zlycv/I4wbwb4PDJC5i65KJ82cXJd+fgOA7uuecesU63eoDaTOD5WR9ByCACzpQX0JuzsHvoBvztzTIsQ2FbbxZHJy4jYyrs2r4FO4d34vjx42Kdbo4BFhcXEQQBzpQWcFN/Fm7FwxbbwO17enBhroI3/jOF0bwJf34aZyfmcEPOAivCW+c1BnJ7q++dC90mgOnpaXieh4GBAdzRf+39nME8MDZyxSMsLeVx2z4LWmsQEZgZtm2LB+hmAfi+jwMHDuDWW29d1/FLS0s4ceKEWKebh4D5+XkcOXJEengzzgIEEYAgAhBEAIIIQNiEswBmhpUxpXfXIKgEuPLvfBtQAM+/8hwyliVWXqWPfvbjX+Hnz/xmY+YBTMOAYRpi6VUEoDrg6WmJASQIFEQAgghAEAEIIgBBBCCIAAQRgCACEEQAgghAEAEIIgBBBCCIAAQRgLDBSO2JIB3/rp1QH2aAO+DViqkJ4IlHvwNS4mBWY/L0u90jgNr39lSv135GRPjHK0evWhe6eAhg5lWNWOelTnU/b4cQRGwtFkBi/NU8QDNeJG0DteM7NpLYzEZOsrZTmfkqAdQTyPUWQTsM1KpzSfqztl87QgC+7yObza5q8JW8xEYxUNrnUmv4WkFUf66Uqn75VPoC0FrDdV3Ytg3DMK464aS8XtXWCx43ozdYyeD1+tX3/ZZ6iYZnAZ7nwbIsWPG/e1Vf9a1qUJpXbCeLbTXDJ2WtNXy/9W/qayoPEAQBoiiCbdt1PcFmHL9bIbZ6xq8u+76f2q+mNZ0I0lpjaWkJlmUhm812pYE6TWy1Rk+WKIpS/8ncdWcCgyBAGIawbRumaXatCDpBbLVXfxRF8H2/pcFeywWQNNx13WVvkOa4mvbc+3qKrVoAnuet9T6gzhFAtTcIggC5XC41b7BRAsV658DM8H0fnud1Xh6gGVzXhWEYyOVyqV5NGylQTGKq6/XTuC2/XKMowsLCArLZ7PKUUQLF+vV6nofr/RLu1Py17/uoVCqwbRsqxdvC3egNwjDsmBdimGl3muu6iF8onfqw0OneIOmPTnpQxgTg4cqbu1MjSScnQkjbQJ02Y0iCvDaO816jOxoAtgG4sx2tYmaEYQitNUzTTD3iTbP+Ru7gVU/r2hjdhwCeAHCyUQH8BcA5AB8AMNBuIRiGkaqx2nWLtTZ/nwR4bZ7WHQTwFQAvNHpAtR9TAL4A4LHYI7T1aYdMJgOlVKrjY5oxQtL2Nl/tibv/A4DvA/hX032ywvY8gE8C+FS87G7X2RiGAcuylt+Y3ckiSGY3yU2yNqFjQ78QL4eaGfMbFUAtuwF8DMA+AHvjv7va4RWIKNXObVYQRLT8UEYbcvUhgLcB/BvAm/HyEoBLLTv/93BsXyyGvQDGABQADAEYjpe+VhrJNE0opZbvkrVTCEmcorVGGIat9EwM4CIAp2r5L4DjsbFPAEj1xkCa43xPlRiqhVG7bbDZdlQLQmvdMkEQEYioFQYPAJRrDOsAmKpZL8f7Xjc64bFWE8COKmFsBZCNF7uRslJqq2EYA0TUS0Q98XaLmQ1mVsxMSXCplAIRMRFpIopiA/jM7DLzbBAEJQBuPK768bJW2au5ki/GV7cgCIIgCIIgCIIgCIIgCIIgCIIgCIIgCIIgCIIgCEJb+B/2hezlAJKK9gAAAABJRU5ErkJggg==");
    // Holds the Base64 text built above, not the file path, so the file's content goes along with
    // the properties.
    properties.setProperty("project.license", license);
    properties.setProperty("project.log", "");
    properties.setProperty("restart.command", "C:\\Program Files (x86)\\Example Vendor\\ScripTouch Sign and Save\\SignAndSave.exe");
    properties.setProperty("artifact.name", "scriptouch-signandsave-windows.exe");
    properties.setProperty("friendly.name", "ScripTouch Sign and Save");
    properties.setProperty("friendly.description", "Allows you to sign and save signatures into common applications using your ScripTouch signature digitizer.");
    // Major, minor and release are stored as separate string values and are not combined or
    // checked here.
    properties.setProperty("version.major", "3");
    properties.setProperty("version.minor", "2");
    properties.setProperty("version.release", "13");
    properties.setProperty("version.date", "2014-09-19 09:30:42-0400");
    // The libraries use keys library.N.suffix with N running 0 to 6 in order, each index carrying
    // the same five suffixes: name, version, website, license and description. Adding an entry
    // means using the next index and setting all five.
    properties.setProperty("library.0.name", "Garrafen ProScript Java Library");
    properties.setProperty("library.0.version", "1.0.0");
    properties.setProperty("library.0.website", "http://vendor.example");
    properties.setProperty("library.0.license", "Proprietary");
    properties.setProperty("library.0.description", "Allows communication with ProScript ScripTouch Signature digitizers from Java.");
    properties.setProperty("library.1.name", "Garrafen EasyScript Java Library");
    properties.setProperty("library.1.version", "1.0.0");
    properties.setProperty("library.1.website", "http://vendor.example");
    properties.setProperty("library.1.license", "Proprietary");
    properties.setProperty("library.1.description", "Allows communication with EasyScript ScripTouch Signature digitizers from Java.");
    properties.setProperty("library.2.name", "Java Advanced Imaging API");
    properties.setProperty("library.2.version", "1.1.3");
    properties.setProperty("library.2.website", "http://oracle.com");
    properties.setProperty("library.2.license", "Oracle BCLA for Java SE");
    properties.setProperty("library.2.description", "Allows ScripTouch Sign and Save to output TIFF files.");
    properties.setProperty("library.3.name", "joptsimple");
    properties.setProperty("library.3.version", "4.5");
    properties.setProperty("library.3.website", "https://pholser.github.io/jopt-simple/");
    properties.setProperty("library.3.license", "MIT License");
    properties.setProperty("library.3.description", "Allows ScripTouch Sign and Save to parse command line options.");
    properties.setProperty("library.4.name", "Google Gson");
    properties.setProperty("library.4.version", "2.6.2");
    properties.setProperty("library.4.website", "https://github.com/google/gson");
    properties.setProperty("library.4.license", "Apache 2.0 License");
    properties.setProperty("library.4.description", "Allows ScripTouch Sign and Save to understand JSON.");
    properties.setProperty("library.5.name", "Launch4j");
    properties.setProperty("library.5.version", "3.9");
    properties.setProperty("library.5.website", "http://launch4j.sourceforge.net/");
    properties.setProperty("library.5.license", "MIT License");
    properties.setProperty("library.5.description", "Launches ScripTouch Sign and Save on Windows.");
    properties.setProperty("library.6.name", "One-JAR");
    properties.setProperty("library.6.version", "0.97");
    properties.setProperty("library.6.website", "http://one-jar.sourceforge.net/");
    properties.setProperty("library.6.license", "BSD License");
    properties.setProperty("library.6.description", "Bundles ScripTouch Sign and Save into one archive.");

    // The properties object is complete at this point; nothing is set after it is handed to the
    // constructor.
    AutoUpdater updater = new AutoUpdater(properties);
    // The last step of main. Whatever happens after the dialog opens is up to AutoUpdater and
    // Swing, not to this method.
    updater.showAboutDialog();
  }

}
