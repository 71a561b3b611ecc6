package com.garrafen.proscript.firmware;

import com.google.gson.Gson;
import com.garrafen.proscript.FirmwarePage;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

/**
 * Represents a FWFirmwarePackage firmware package.
 */
public class FWFirmwarePackage implements FirmwarePackage {
    private static final Logger LOGGER = Logger.getLogger(FWFirmwarePackage.class.getName());

    private final List<FirmwarePage> pages;
    private List<FWFirmwareDevice> supportedDevices;

    /**
     * Index of the next page nextPage returns. It only moves forward and is never reset.
     */
    private int pos;

    public FWFirmwarePackage() {
        pages = new ArrayList<>();
        pos = 0;
    }

    @Override
    public void readStream(InputStream stream) throws IOException {
        try (InputStream strm = new BufferedInputStream(stream)) {
            // mark the start so the gzip magic bytes can be peeked
            strm.mark(3);

            // Gzip data starts with 0x1f 0x8b. The second byte is read only when the first
            // matches. mark(3) covers the at most two bytes read before reset.
            boolean gzipped = strm.read() == 0x1f && strm.read() == 0x8b;

            // read from beginning
            strm.reset();

            // Closing this reader also closes strm and the caller's stream, as the interface
            // requires.
            try (BufferedReader rdr = new BufferedReader(new InputStreamReader(gzipped ? new GZIPInputStream(strm) : strm, StandardCharsets.UTF_8))) {

                // read the file in as a single string
                StringBuilder sb = new StringBuilder();
                String s;
                // readLine drops the line end, whether "\n" or "\r\n", and each line is re-joined
                // with '\n'. The signature is checked against this normalized text, not the raw
                // bytes.
                while ((s = rdr.readLine()) != null)
                    sb.append(s).append('\n');

                // store all but the signature
                int sigBeginIdx = sb.indexOf("-----BEGIN SIGNATURE-----");
                int sigEndIdx = sb.indexOf("-----END SIGNATURE-----");

                // Both markers are required. A package without them is rejected before any JSON is
                // parsed.
                if (sigBeginIdx < 0 || sigEndIdx < 0) {
                    throw new IOException("Missing firmware signature.");
                }

                // The signed text is everything before the BEGIN marker. The signature starts 26
                // characters after the marker's index: 25 for "-----BEGIN SIGNATURE-----" and 1
                // for its line end. It stops before the line end that precedes END. Its own line
                // breaks are removed before Base64 decoding.
                String str = sb.substring(0, sigBeginIdx);

                // store ONLY the signature
                String signature = sb.substring(sigBeginIdx + 26, sigEndIdx - 1).replace("\n", "");

                try {
                    // load up the public key
                    Certificate cert = loadPublicKey();

                    // convert the base64 encoded signature
                    byte[] sig = Base64.getDecoder().decode(signature);

                    // get a MD5withRSA engine and verify the signature
                    Signature sign = Signature.getInstance("MD5withRSA");
                    sign.initVerify(cert);
                    sign.update(str.getBytes(StandardCharsets.UTF_8));
                    if (!sign.verify(sig)) {
                        throw new IOException("Signature did not verify on firmware package. " +
                                "Corruption or modification has occurred.");
                    }
                } catch (GeneralSecurityException e) {
                    // Any failure in key loading, algorithm lookup or Base64-independent
                    // verification setup is reported as IOException, so callers handle one
                    // exception type.
                    throw new IOException("Problem loading public key for firmware validation.", e);
                }

                // read json knowing we have a verified signature
                FWFirmwarePackageFormat fw = new Gson().fromJson(str, FWFirmwarePackageFormat.class);

                // Null when the JSON has no "devices" key. The restriction built from it then
                // rejects every device.
                supportedDevices = fw.getDevices();

                // Only 134-byte records starting with 25 become pages: 1 marker, 4 address bytes,
                // 128 page bytes, 1 checksum. Other records are skipped without error. The address
                // is little-endian, so bytes 00 02 00 00 give 0x200.
                for (byte[] record : fw.getFirmware()) {
                    // if this is a record
                    if (record.length == 134 && record[0] == 25) {
                        // little-endian page address
                        int address = ((record[1] & 0xff) | ((record[2] & 0xff) << 8) | ((record[3] & 0xff) << 16) | ((record[4] & 0xff) << 24));

                        // get the page data
                        byte[] pageData = new byte[FirmwarePage.PAGE_SIZE];
                        // Page data sits at offset 5, right after the marker and the four address
                        // bytes.
                        System.arraycopy(record, 5, pageData, 0, pageData.length);

                        // load the page
                        FirmwarePage page = new FirmwarePage(address, pageData);

                        // validate the checksum
                        if (page.getChecksum() != record[record.length - 1]) {
                            // One bad record fails the whole read. Pages added before it stay in
                            // the list.
                            throw new IOException("Record checksum failure, firmware file is corrupt or invalid " +
                                    page.getChecksum() + " != " + record[record.length - 1]);
                        }

                        // all is good, add the page
                        pages.add(page);
                    }
                }
            }
        }
    }

    /**
     * Get a {@link Certificate} object for the public key.
     * 
     * @return a certificate
     * @throws CertificateException on certificate errors
     */
    private static Certificate loadPublicKey() throws CertificateException {
        // the factoy to use for loading the certificate
        CertificateFactory fac = CertificateFactory.getInstance("X.509");
        InputStream in = null;

        try {
            // locate the public key file in the JAR
            in = FWFirmwarePackage.class.getResourceAsStream("firmwarekey.pem");
            // The key file is looked up relative to this class's package, once for every package
            // read.
            return fac.generateCertificate(in);
        } finally {
            // free the stream
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LOGGER.log(Level.INFO, "Unable to close input stream.", e);
                }
            }
        }
    }

    @Override
    public FirmwarePage nextPage() {
        if (pos < pages.size()) {
            // Pages come out in file order, each exactly once.
            return pages.get(pos++);
        }
        return null;
    }

    @Override
    public int getPageCount() {
        return pages.size();
    }

    @Override
    public List<FirmwareRestriction> getRestrictions() {
        List<FirmwareRestriction> restrictions = new ArrayList<>();
        // A new list is built on each call.
        restrictions.add(new DeviceProductRestriction(supportedDevices));
        return restrictions;
    }

}
