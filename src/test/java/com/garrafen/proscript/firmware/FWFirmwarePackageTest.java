package com.garrafen.proscript.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

import com.garrafen.proscript.Device;
import com.garrafen.proscript.FirmwarePage;
import com.google.gson.Gson;

/**
 * Reading a signed .fw firmware package, checked against the placeholder
 * firmwarekey.pem with the matching test key.
 */
public class FWFirmwarePackageTest {

    /** A page record as the package carries it: 25, address (little-endian), data, checksum. */
    private static byte[] record(int address, int fill, int checksumOffset) {
        final byte[] data = new byte[128];
        Arrays.fill(data, (byte) fill);
        final byte[] rec = new byte[134];
        rec[0] = 25;
        for (int i = 0; i < 4; i++) {
            rec[1 + i] = (byte) (address >> (8 * i));
        }
        System.arraycopy(data, 0, rec, 5, 128);
        rec[133] = (byte) (new FirmwarePage(address, data).getChecksum() + checksumOffset);
        return rec;
    }

    /** The package JSON for the supported pad 18fb:2040 and the given records. */
    private static String json(byte[]... records) {
        final Map<String, Object> pad = new LinkedHashMap<>();
        pad.put("vendorId", 0x18FB);
        pad.put("productId", 0x2040);
        final Map<String, Object> fw = new LinkedHashMap<>();
        fw.put("devices", List.of(pad));
        fw.put("firmware", List.of(records));
        return new Gson().toJson(fw) + "\n";
    }

    private static String sign(String json) throws Exception {
        final String pem = new String(FWFirmwarePackageTest.class.getResourceAsStream("firmwarekey-private.pem")
                .readAllBytes(), StandardCharsets.US_ASCII);
        final String b64 = pem.substring(pem.indexOf("-----BEGIN PRIVATE KEY-----") + 27,
                pem.indexOf("-----END PRIVATE KEY-----"));
        final PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(b64)));
        final Signature sig = Signature.getInstance("MD5withRSA");
        sig.initSign(key);
        sig.update(json.getBytes(StandardCharsets.UTF_8));
        return "-----BEGIN SIGNATURE-----\n"
                + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(sig.sign())
                + "\n-----END SIGNATURE-----\n";
    }

    private static InputStream gzip(String text) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return new ByteArrayInputStream(out.toByteArray());
    }

    private static InputStream plain(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    private static Device device(int vendorId, int productId) throws Exception {
        final Constructor<Device> c = Device.class.getDeclaredConstructor(
                String.class, int.class, int.class, String.class, String.class);
        c.setAccessible(true);
        return c.newInstance("/dev/pad0", productId, vendorId, "ProScript", "Garrafen");
    }

    @Test
    public void readsSignedPackageForListedDevicesOnly() throws Exception {
        final String json = json(record(0x0800, 0x11, 0), record(0x0880, 0x22, 0));
        final String pkg = json + sign(json);

        final FWFirmwarePackage fw = new FWFirmwarePackage();
        fw.readStream(gzip(pkg));
        assertEquals(2, fw.getPageCount());
        final FirmwarePage first = fw.nextPage();
        assertEquals(0x0800, first.getAddress());
        assertArrayEquals(Arrays.copyOfRange(record(0x0800, 0x11, 0), 5, 133), first.getData());
        assertEquals(0x0880, fw.nextPage().getAddress());
        assertNull(fw.nextPage());

        final List<FirmwareRestriction> restrictions = fw.getRestrictions();
        assertEquals(1, restrictions.size());
        assertTrue(restrictions.get(0).meetsRestriction(device(0x18FB, 0x2040)));
        assertFalse(restrictions.get(0).meetsRestriction(device(0x18FB, 0x2041)));

        // the update of an unlisted pad stops before anything is written to it
        try {
            device(0x1234, 0x2040).updateFirmwareFromFw(plain(pkg));
            fail("firmware accepted for an unlisted device");
        } catch (IOException e) {
            assertEquals("Firmware is not compatible with this device.", e.getMessage());
        }
    }

    @Test
    public void refusesBrokenPackages() throws Exception {
        final String json = json(record(0x0800, 0x11, 0));
        final String signature = sign(json);
        final String badPage = json(record(0x0800, 0x11, 1));
        final String[][] cases = {
            // one data byte changed after signing
            {json.replaceFirst("17,17,", "17,18,") + signature, "Signature did not verify"},
            // page checksum wrong, package signed as it is
            {badPage + sign(badPage), "Record checksum failure"},
            {json, "Missing firmware signature."},
        };
        for (String[] c : cases) {
            try {
                new FWFirmwarePackage().readStream(plain(c[0]));
                fail("accepted a package expected to fail with " + c[1]);
            } catch (IOException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith(c[1]));
            }
        }
    }
}
