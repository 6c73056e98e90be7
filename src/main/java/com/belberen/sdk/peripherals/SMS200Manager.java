/*
 * Drives a printer with a built-in card reader through the inherited writeData and inputStream.
 * enableMSR and disableMSR send the start and stop read commands, and listenForData pulls STX…ETX
 * framed packets through getbytes. It then strips the command strings, parses the tracks with
 * CreditCardUtils and reports a CreditCard or a failure status to the listener. print sends text,
 * first leaving page mode if needed; printGraphic uses modifyPageLayout to enter page mode and
 * size the page, streams the image in ESC X 4 chunks, then resets the printer. isInPageMode links
 * these: modifyPageLayout sets it and print clears it.
 */
package com.belberen.sdk.peripherals;

import android.content.Context;
import android.util.Log;

import com.belberen.sdk.CreditCard;

/**
 * Manager class for the WooSim SMS200T printer.
 */
class SMS200Manager extends PeripheralDevice
{
    // Range of pixels for the width of the printable area of SMS200 printer
    public static final int PRINTABLE_WIDTH_IN_PIXELS = 384;
    /**
     * Subtracted from the centring offset in printGraphic, so narrow images sit this many pixels
     * left of exact centre.
     */
    public static final int MARGIN_WIDTH_IN_PIXELS = 10;
    
    public static final int loopSize = 1000;
    
    /**
     * Framing bytes getbytes uses to find one reader packet; both are kept in the array it
     * returns.
     */
    private final byte STX = 0x02;
    private final byte ETX = 0x03;

    private final String WOOSIM_INIT_CARD_READ = "";
    private final String WOOSIM_STOP_CARD_READ = "";
    private final String WOOSIM_CARD_READ_HEADER = "";
    
    /**
     * Returned by getCharsPerLine; printGraphic also takes three quarters of it, 24 bytes or 192
     * pixels, as the width below which an image is centred.
     */
    private final int WOOSIM_MAX_CHARS_PER_LINE = 32;
    
    // Our own variables
    private boolean isInPageMode = false;
    /**
     * Pause in milliseconds after each command so the device can keep up; printGraphic doubles it
     * after each full image chunk.
     */
    private int writeSleepTime = 50;/* default 50 milli seconds.*/


    // Constructor
    public SMS200Manager(Context context, String deviceAddress, PeripheralDeviceListener pdl, boolean verbose, int type)
    {   
        // Only stores the arguments in inherited fields; every I/O method here returns early until
        // the inherited connection flag is true.
        _deviceAddress = deviceAddress;
        _pdl = pdl;
        _verbose = verbose;
        _type = type;
        _context = context;
    }

    @Override
    protected boolean enableMSR()
    {
        // Returns false when not connected, otherwise whatever writeData reports for the
        // start-read command.
        if (!_isConnected) {
                return false;
        }
        
        String s = WOOSIM_INIT_CARD_READ;
        if (writeData(s.getBytes()))
            return true;
        
        return false;    
    }

    @Override
    protected void disableMSR()
    {
        // The write result is ignored; the pause after it gives the device time before the next
        // command.
        if (!_isConnected) {
            return;
        }
        
        String s = WOOSIM_STOP_CARD_READ;
        writeData(s.getBytes());
        
        try {
            Thread.sleep(writeSleepTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean listenForData()
    {
        byte[] dataBuffer;
        String dataString;
        
        try {
            // Flush any cruft from input stream before listening to device
            while (inputStream.available() > 0)
                inputStream.read();

            String[] splitData;
            String data;

            // Card data starts this many characters into a packet; the substring below begins
            // there.
            int headerLen = WOOSIM_CARD_READ_HEADER.length();
            // Loops until stopListening is set or one packet contains both command strings; every
            // path after that returns, so one call handles at most one swipe. Leaving because
            // stopListening became true returns true.
            while (!stopListening)
            {
                // A timeout of 10 allows about 100 ms of empty polls per phase in getbytes; null
                // means timeout, overflow or a read error, and the loop simply tries again.
                dataBuffer = getbytes(10);
                
                if (dataBuffer == null)
                    continue;
                
                dataString = new String(dataBuffer);
                // Packets that lack either the start or the stop command string are ignored and
                // reading continues.
                if ((-1 == dataString.indexOf(WOOSIM_INIT_CARD_READ)) || (-1 == dataString.indexOf(WOOSIM_STOP_CARD_READ)))
                    continue;
                
                // Strip the header and stop commands, and split the data using field separators
                splitData = dataString.substring(headerLen, dataString.indexOf(WOOSIM_STOP_CARD_READ)).split("");

                if (null == splitData)
                    return false;

                // Concatenate everything back together
                data = "";
                
                data += splitData[0];

                data += "";

                if (splitData.length > 1)
                    data += "" + splitData[1] + "";

                // Remove any zero bytes
                String tempData = "";
                // Drops NUL characters one at a time, so "A\0B" becomes "AB" before parsing.
                int N = data.length();
                for (int i = 0; i < N; i++) {
                    char c = data.charAt(i);
                    if (c != 0)
                        tempData += c;
                }
                data = tempData;
                
                // Make sure we're either using E2E or MSR and act accordingly
                DeviceUtils.checkE2EMode(_context);
                
                // ParseCard supplies the track data, card number, expiry date and name used by the
                // checks and the CreditCard below.
                CreditCardUtils ccUtils = new CreditCardUtils();
                CreditCardUtils.TrackInfo trackInfo = ccUtils.ParseCard(data);
                
                // Check to see if track2 data is present if our processor requires it
                if (processorRequiresTrackTwo(_context, trackInfo.track2Data)) {
                    _pdl.dataAvailable(null, PeripheralDeviceListener.CardDataStatus.Track2_Missing);
                    return false;
                }
                
                // An empty card number or expiry date counts as a bad read.
                if (trackInfo.cardNumber.equals("") || trackInfo.expDate.equals("")) {
                    _pdl.dataAvailable(null, PeripheralDeviceListener.CardDataStatus.Bad_Read);
                    
                    return false;
                }
                
                // The card is built only when a listener exists, and the method returns true only
                // if dataAvailable accepts it by returning true.
                if (_pdl != null) {
                    CreditCard card = new CreditCard();
                    card.setTrack1Data(trackInfo.track1Data);
                    card.setTrack2Data(trackInfo.track2Data);
                    card.setCardNumber(trackInfo.cardNumber);
                    card.setExpirationDate(trackInfo.expDate);
                    card.setCardHolderName(trackInfo.name);
                    
                    if (_pdl.dataAvailable(card, PeripheralDeviceListener.CardDataStatus.Good_Read))
                        return true;
                }
                
                return false;
            }

            return true;
        }
        catch (Exception e)
        {
            // Any exception from the stream or the parsing is reported as Bad_Read, and the method
            // then returns false.
            e.printStackTrace();
            _pdl.dataAvailable(null, PeripheralDeviceListener.CardDataStatus.Bad_Read);
        }
        
        return false;
    }

    /**
     * Reads one packet in two phases: it discards bytes until STX, then stores bytes into a
     * 256-byte buffer up to and including ETX. Each empty poll sleeps 10 ms, and a phase gives up
     * once empty polls exceed timeout. It returns null on timeout, on more than 256 bytes, or on
     * an exception.
     */
    private byte[] getbytes(int timeout) {
        try {
            for (;;) {
                byte[] data;
                byte[] data1 = new byte[256];
                
                byte ch;

                int i = 0, k = 0;

                while (true) {
                    if (inputStream.available() > 0) {
                        ch = (byte) inputStream.read();

                        if (ch == STX) {
                            data1[i++] = STX;
                            break;
                        }

                    } else {
                        k++;
                        if (k > timeout) {
                            return null;
                        }

                        // sleep
                        try {
                            Thread.sleep(10);
                        } catch (Exception ef0) {
                            ;
                        }
                    }
                }

                k = 0;
                while (true) {
                    if (inputStream.available() > 0) {
                        ch = (byte) inputStream.read();
                        // The byte cast makes end-of-stream (-1) and a 0xFF data byte equal;
                        // either one ends the packet without being stored.
                        if (ch != -1) {
                            if (i >= data1.length)
                                return null;
                            data1[i++] = ch;
                        }
                        if (ch == -1 || ch == ETX)
                            break;

                    } else {
                        k++;
                        if (k > timeout) {
                            return null;
                        }
                        
                        // sleep
                        try {
                            Thread.sleep(10);
                        } catch (Exception ef0) {
                            ;
                        }
                    }
                }

                // i counts STX, the payload and ETX, so STX,'A',ETX returns a 3-byte array.
                k = i;

                if (k > 0) {
                    data = new byte[k];
                    System.arraycopy(data1, 0, data, 0, k);
                    
                    return data;
                }

                return null;
            }

        } catch (Exception ef) {
            ef.printStackTrace();
            return null;
        }
    }
    
    @Override
    public void print(String s)
    {
        if (!_isConnected) {
                return;
        }
        
        try {
            Log.d(getClass().getName(), "printing...");
            
            // Page mode entered by an earlier printGraphic is left with ESC S before the text goes
            // out; clearing the flag means this is sent only once.
            if (isInPageMode)
            {
                byte[] switchToStandardMode = {0x1B, 0x53}; // [ESC][S]
                writeData(switchToStandardMode);
                isInPageMode = false;
                Thread.sleep(writeSleepTime);
            }
            
            // The text is encoded with the platform default charset.
            writeData(s.getBytes());
            Thread.sleep(writeSleepTime);
        } catch(Exception e) {
            e.printStackTrace();
        }       
    }
    
    /**
     * Prints the provided graphic image and resets the printer back to its default settings.
     *
     * @param graphic
     *          the raster image data.
     * @param bytesWidth
     *          the width of the image in bytes.
     * @param lines
     *          the height of the image in lines.
     */
    @Override
    public void printGraphic(byte[] graphic, int bytesWidth, int lines)
    {
        // Check for a valid connection
        if (!isConnected())
        	return;
        
        int idx = 0;       
        // Rows per chunk, capped so a chunk holds at most 1000 bytes; width 48 gives 20 rows, or
        // 960 bytes. bytesWidth must be positive, because zero throws here.
        int iter = 1000 / bytesWidth; // pick a number that guarantees length of subBuf is at most 1000
        
        int modulo = lines % 8; // lines need to be divisible by 8
        // Rounds the height up to a multiple of 8, and an exact multiple still gains 8: 100
        // becomes 104, and 96 also becomes 104.
        lines += 8 - modulo;
        
        // Reused for every chunk and for the tail, which fits because the loop stops once no more
        // than one chunk remains.
        byte[] subBuf = new byte[iter * bytesWidth];
        // Set the start y to be 0, end with the padded number of lines of the graphic and 8 extra lines.
        // Narrow graphics are centered horizontally.
        if(bytesWidth < (WOOSIM_MAX_CHARS_PER_LINE*3/4))
        {
            // Centres the image, then shifts it left by the margin: 16 bytes is 128 px, so
            // (384-128)/2-10 = 118. modifyPageLayout clamps a negative result to 0.
            int modulo2 = ( PRINTABLE_WIDTH_IN_PIXELS - bytesWidth*8 ) / 2 - MARGIN_WIDTH_IN_PIXELS;
            modifyPageLayout(modulo2, 0, PRINTABLE_WIDTH_IN_PIXELS, lines + 8);
        }
        else
        {
            modifyPageLayout(0, 0, PRINTABLE_WIDTH_IN_PIXELS, lines + 8);
        }
        try 
        {
            // Gives the printer time to take the page-mode commands before image data arrives.
            Thread.sleep(writeSleepTime);
        } 
        catch (InterruptedException e) 
        {
            e.printStackTrace();
        }

        // Render graphics a chunk at a time
        while ((idx + 1) * iter * bytesWidth < graphic.length) 
        {
            // Only chunks followed by more data are sent here. With 960-byte chunks, 2000 bytes
            // sends two chunks and then an 80-byte tail; exactly 1920 bytes sends one chunk, and
            // the second goes out as the tail.
            System.arraycopy(graphic, idx * iter * bytesWidth, subBuf, 0, iter * bytesWidth);

            // Each chunk is prefixed by ESC X 4 with the byte width and row count, both cast to a
            // single byte.
            byte[] name = {0x1B, 0x58, 0x34, (byte) bytesWidth, (byte) iter};
            byte[] bytes = new byte[name.length + subBuf.length];
            System.arraycopy(name, 0, bytes, 0, name.length);
            System.arraycopy(subBuf, 0, bytes, name.length, subBuf.length);

            try {
                writeData(bytes, 0, bytes.length);

                try {
                    // Full chunks get twice the usual pause before the next one.
                    Thread.sleep(writeSleepTime * 2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            idx++;
        }

        // Render the remaining part of the graphic
        int newlines = graphic.length - idx * iter * bytesWidth;
        System.err.println("end = " + newlines);
        System.arraycopy(graphic, (idx * iter * bytesWidth), subBuf, 0, newlines);

        // The tail's row count is its byte length divided by the width, so 80 bytes at width 40
        // gives 2 rows.
        byte[] name = {0x1B, 0x58, 0x34, (byte) bytesWidth, (byte) (newlines / bytesWidth)};
        byte[] bytes = new byte[name.length + newlines];
        System.arraycopy(name, 0, bytes, 0, name.length);
        System.arraycopy(subBuf, 0, bytes, name.length, newlines);

        try {
            writeData(bytes, 0, bytes.length);

            try {
                Thread.sleep(writeSleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            String b1 = "";
            writeData(b1.getBytes(), 0, b1.getBytes().length);
            Thread.sleep(writeSleepTime);

            // Reset the printer to default settings
            byte[] b3 = {0x1B, 0x40};
            // ESC @ resets the printer but leaves isInPageMode true, so the next print still sends
            // ESC S first.
            writeData(b3, 0, b3.length);

            Thread.sleep(writeSleepTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the page size of the graphic
     *  @param start_x
     *          the left boundary of the printing area.
     * @param start_y
     *          the top boundary of the printing area.
     * @param page_width
     *          the width of the printing area.
     * @param page_height
     *          the height of the printing area.
     */
    private void modifyPageLayout(int start_x, int start_y, int page_width, int page_height)
    {
        // Negative origins are clamped to 0 before encoding, because the division below would not
        // give valid high bytes for them.
        if (start_x < 0)
            start_x = 0;
        if (start_y < 0)
            start_y = 0;

        byte[] OrdersAndData;
        OrdersAndData = new byte[10];

        OrdersAndData[0] = 0x1B;    // 27dec , [ESC][W]
        OrdersAndData[1] = 0x57;
        // Each value is sent as a low byte then a high byte: width 384 gives dxL 128 and dxH 1.
        OrdersAndData[2] = (byte) (start_x % 256);   // xL
        OrdersAndData[3] = (byte) (start_x / 256);   // xH
        OrdersAndData[4] = (byte) (start_y % 256);   // yL
        OrdersAndData[5] = (byte) (start_y / 256);   // yH

        OrdersAndData[6] = (byte) (page_width % 256);    // dxL
        OrdersAndData[7] = (byte) (page_width / 256);    // dxH
        OrdersAndData[8] = (byte) (page_height % 256);   // dyL
        OrdersAndData[9] = (byte) (page_height / 256);   // dyH

        try {
            // ESC L enters page mode before the ESC W area is sent; the flag below is set even if
            // a write throws.
            byte[] switchToPageMode = {0x1B, 0x4C}; // [ESC][L]
            writeData(switchToPageMode);
            Thread.sleep(writeSleepTime);
            
            writeData(OrdersAndData);
            Thread.sleep(writeSleepTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        isInPageMode = true;
    }

    @Override
    public int getCharsPerLine() {
        return WOOSIM_MAX_CHARS_PER_LINE;
    }

    @Override
    public boolean isMsrCapable()
    {
        return true;
    }

    @Override
    public boolean isPrinterCapable() {
        return true;
    }

    @Override
    public int getDeviceIndex() {
    	return SMS200;
    }

    @Override
    public boolean isTaxiMeterCapable()
    {
        return false;
    }
}
