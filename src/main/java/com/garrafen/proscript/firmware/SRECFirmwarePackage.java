package com.garrafen.proscript.firmware;

import com.garrafen.proscript.FirmwarePage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents an SREC firmware package.
 *
 */
public class SRECFirmwarePackage implements FirmwarePackage {
    /**
     * Parsed records in file order, kept so convert can rebuild pages from them.
     */
    private final List<SRECRecord> list;
    private final List<FirmwarePage> pages;

    private int pos;

    public SRECFirmwarePackage() {
        list = new ArrayList<>();
        pages = new ArrayList<>();
        pos = 0;
    }

    @Override
    public void readStream(InputStream stream) throws IOException {
        // Blank lines are skipped. A malformed line stops reading with SRECRecord's
        // IllegalArgumentException rather than an IOException.
        try (BufferedReader rdr = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String s;
            while ((s = rdr.readLine()) != null) {
                s = s.trim();
                if (s.length() > 0) {
                    SRECRecord record = new SRECRecord(s);
                    list.add(record);
                }
            }
        }
        // Pages are built only after every line has parsed, so a bad line leaves no pages.
        convert();
    }

    @Override
    public FirmwarePage nextPage() {
        if (pos < pages.size()) {
            // Checksums are recalculated here because injectPageData writes page bytes in place
            // after each page is created.
            FirmwarePage page = pages.get(pos++);

            // make sure all the pages are ready for distribution
            page.recalculateChecksum();

            return page;
        }
        return null;
    }

    /**
     * Converts the list of records in the firmware into a set of pages.
     */
    public void convert() {
        // Pages are created in order of first touch, not in address order.
        for (SRECRecord record : list) {
            // default to no work
            boolean inject = false;

            // only data records carry page data
            switch (record.getType()) {
            // Types 1, 2 and 3 are data records with 2-, 3- and 4-byte addresses. Header, count
            // and start-address records carry no page bytes.
            case 1:
            case 2:
            case 3:
                inject = true;
                break;
            default:
                break;
            }

            if (inject) {
                injectPageData(record.getAddress(), record.getData());
            }
        }
    }

    /**
     * Puts the newly acquired data into the memory space configured by the SREC
     * records.
     *
     * @param address the start address of this record
     * @param data the data to place in memory
     */
    private void injectPageData(long address, byte[] data) {
        // Records may cross a page boundary, so each byte is placed on its own. With a 128-byte
        // page, byte 300 goes to page 2 at offset 44.
        for (long i = address; i < address + data.length; i++) {
            int pos = (int) (i / FirmwarePage.PAGE_SIZE);
            FirmwarePage page = getPage(pos);
            page.getData()[(int) (i - pos * FirmwarePage.PAGE_SIZE)] = data[(int) (i - address)];
        }
    }

    /**
     * Get the page object for the specified page number, possibly creating it along
     * the way if it hasn't been loaded yet, which addresses the problem with the
     * records not being in ascending page order.
     *
     * @param page the page number
     * @return a page
     */
    private FirmwarePage getPage(long page) {
        // find the page picking up any changes as they come
        for (FirmwarePage pg : pages) {
            // Linear search on every byte. A page is matched by its start address divided by the
            // page size.
            if (pg.getAddress() / FirmwarePage.PAGE_SIZE == page) {
                return pg;
            }
        }

        byte[] data = new byte[FirmwarePage.PAGE_SIZE];

        // unwritten page bytes default to 0xff
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) 0xff;
        }
        // A page's start address is its number times PAGE_SIZE.
        FirmwarePage npage = new FirmwarePage((int) (page * FirmwarePage.PAGE_SIZE), data);
        pages.add(npage);
        return npage;
    }

    @Override
    public int getPageCount() {
        return pages.size();
    }

    @Override
    public List<FirmwareRestriction> getRestrictions() {
        return new ArrayList<>();
    }
}
