/*
 * Sorts card numbers into brands by length and leading-digit ranges, and turns raw swipe data into
 * TrackInfo records holding the tracks, card number, name and an MMYY expiry. ParseCard picks a
 * text parser from the current peripheral's device index. When no device is set, it uses the
 * standard parser for '%'/';'/'?'-framed text. parseUnimagData decodes a byte frame, either clear
 * text or with encrypted blocks, into a string of eight fields separated by the 0x02 character,
 * and ParseBelbeRenCardRead(String) splits that string back into a TrackInfo. The standard, pocket
 * and Woosim parsers share the same steps: find the tracks, take the number, name and expiry from
 * track 1, let track 2 overwrite the number and expiry, then swap the expiry from YYMM to MMYY.
 */
package com.belberen.sdk.peripherals;

import android.util.Log;

import com.belberen.sdk.Transaction;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * TrackInfo is a non-static inner class, so every TrackInfo is created through an instance of this
 * class. The capitalised instance methods exist alongside the static brand tests.
 */
class CreditCardUtils {

    public CreditCardUtils() {}

    /**
     * Needs at least 12 characters, because substring(0, 12) runs before the length test and
     * shorter input throws StringIndexOutOfBoundsException. The 12-character prefix is compared as
     * text, which orders like a number only for all-digit strings of equal length. For example,
     * prefix "411111111111" lies between the bounds, so a 16-digit number starting with 4 returns
     * true.
     */
    public static boolean isVisa(String cardNumber) {
        String temp = cardNumber.substring(0, 12);
        return ((cardNumber.length() == 13 || cardNumber.length() == 16) &&
                (temp.compareTo("400000000000") >= 0 && temp.compareTo("499999999999") <= 0));
    }

    /**
     * Returns true for 16 characters whose first 12 fall in the 51 to 55 range, or for 14
     * characters whose first 12 fall in the 36 range. && binds tighter than ||, so each length
     * test pairs with its own range. It has the same 12-character minimum as isVisa.
     */
    public static boolean isMasterCard(String cardNumber) {
        String temp = cardNumber.substring(0, 12);
        return (cardNumber.length() == 16 &&
                (temp.compareTo("510000000000") >= 0 && temp.compareTo("559999999999") <= 0)
                || (cardNumber.length() == 14 &&
                (temp.compareTo("360000000000") >= 0 && temp.compareTo("369999999999") <= 0)));
    }

    /**
     * && binds tighter than ||, so the length test of 15 applies only to the 34 range. A number
     * whose first 12 characters fall in the 37 range returns true at any length of 12 or more.
     */
    public static boolean isAmericanExpress(String cardNumber) {
        String temp = cardNumber.substring(0, 12);
        return ((cardNumber.length() == 15 && (temp.compareTo("340000000000") >= 0 && temp.compareTo("349999999999") <= 0))
                || (temp.compareTo("370000000000") >= 0 && temp.compareTo("379999999999") <= 0));
    }

    /**
     * Both branches require exactly 16 characters, with a prefix in the 6011 or 65 range. Example:
     * 6011000000000004 has the prefix "601100000000", which equals the lower bound, so it returns
     * true.
     */
    public static boolean isDiscover(String cardNumber) {
        String temp = cardNumber.substring(0, 12);
        return ((cardNumber.length() == 16 &&
                (temp.compareTo("601100000000") >= 0 && temp.compareTo("601199999999") <= 0))
                || (cardNumber.length() == 16 &&
                (temp.compareTo("650000000000") >= 0 && temp.compareTo("659999999999") <= 0)));
    }

    /**
     * The length of 14 applies only to the 30 range. The 38 range is accepted at any length of 12
     * or more, since && binds tighter than ||.
     */
    public static boolean isDinersClub(String cardNumber) {
        String temp = cardNumber.substring(0, 12);
        return (cardNumber.length() == 14 &&
                (temp.compareTo("300000000000") >= 0 && temp.compareTo("309999999999") <= 0)
                || (temp.compareTo("380000000000") >= 0 && temp.compareTo("389999999999") <= 0));
    }

    /**
     * Accepts 15 or 16 characters whose first 12 lie from the 3528 prefix up to the 3589 prefix in
     * lexicographic order.
     */
    public static boolean isJCB(String cardNumber) {
        String temp = cardNumber.substring(0, 12);
        return ((cardNumber.length() == 15 || cardNumber.length() == 16) &&
                (temp.compareTo("352800000000") >= 0 && temp.compareTo("358999999999") <= 0));
    }

    /**
     * Mutable holder for one parsed swipe, with public fields and no checks. Serialization goes
     * through the custom writeObject/readObject pair below, which covers only the five track
     * fields.
     */
    public class TrackInfo implements Serializable {

        /**
         * The standard and pocket parsers store track 1 without its '%' and '?' markers. The
         * Woosim parser stores the split field exactly as received.
         */
        public String track1Data;
        public String track2Data;
        /**
         * Spaces are removed by removeChar. When both tracks parse, the track 2 value is kept,
         * because track 2 is parsed second.
         */
        public String cardNumber;
        public String expDate; //in the form of MMYY
        /**
         * Text between the two '^' of track 1. It stays empty when only track 2 was read, except
         * in ParseBelbeRenCardRead, where it starts from the seventh field.
         */
        public String name;

        /**
         * Set only by the eight-argument constructor, which ParseBelbeRenCardRead fills from the
         * second 0x02-separated field.
         */
        public String ksn;
        /**
         * Filled from the sixth 0x02-separated field. The String overload of ParseBelbeRenCardRead
         * trims it to at most four characters first.
         */
        public String last4;
        /**
         * True only when the first 0x02-separated field parses to 1. Encrypted records keep their
         * track fields as received, without parsing them.
         */
        public boolean encrypted;

        /**
         * Used by the standard, pocket and Woosim parsers. ksn and last4 stay null and encrypted
         * stays false.
         */
        public TrackInfo(String track1Data, String track2Data, String cardNumber, String expDate, String name) {
            this.track1Data = track1Data;
            this.track2Data = track2Data;
            this.cardNumber = cardNumber;
            this.expDate = expDate;
            this.name = name;
        }

        // Constructor for advanced track sets
        public TrackInfo(String track1Data, String track2Data, String cardNumber, String expDate, 
                            String name, String ksn, String last4, boolean encrypted) {
            this.track1Data = track1Data;
            this.track2Data = track2Data;
            this.cardNumber = cardNumber;
            this.expDate = expDate;
            this.name = name;
            this.ksn  = ksn;
            this.last4 = last4; 
            this.encrypted = encrypted;
        }

		/**
		* Gives support for serializing this class
		* 
		* @param out The output stream
		* @throws IOException Thrown for serialization error
		*/
		private void writeObject(ObjectOutputStream out) throws IOException {
			// Writes only the five track fields, each as a line of one-byte characters ended by
			// CR LF, which readObject reads back. A null field is written as the text "null".
			// ksn, last4 and encrypted are not written.
			out.writeBytes(this.track1Data + "\r\n");
            out.writeBytes(this.track2Data + "\r\n");
            out.writeBytes(this.cardNumber + "\r\n");
            out.writeBytes(this.expDate + "\r\n");
            out.writeBytes(this.name + "\r\n");
		}
		/**
		* Allows deserializing this class
		* 
		* @param in The input stream
		* @throws IOException Thrown for serialization error
		*/
		private void readObject(ObjectInputStream in) 
			throws IOException, ClassNotFoundException {
			// Reads the five lines in the same order writeObject wrote them; changing one order
			// without the other shifts every field. A field written from null comes back as the
			// four-character string "null". ksn, last4 and encrypted keep their default values
			// after deserialization.
			this.track1Data = in.readLine();
            this.track2Data = in.readLine();
            this.cardNumber = in.readLine();
            this.expDate = in.readLine();
            this.name = in.readLine();
		}
    }

    /**
     * Tests the brands in a fixed order and returns the code of the first match, or a single space
     * when none match. Each test needs at least 12 characters, so a shorter AccountNum throws from
     * isVisa before any code is chosen. Example: a 16-digit number starting with 6011 fails the
     * Visa, MasterCard and American Express tests and yields "DI".
     */
    public String GetShortCardTypeName(String AccountNum) {
        String cardTypeDesc = " ";

        if (this.IsVisa(AccountNum))
            cardTypeDesc = "VI";
        else if (this.IsMasterCard(AccountNum))
            cardTypeDesc = "MC";
        else if (this.IsAmericanExpress(AccountNum))
            cardTypeDesc = "AX";
        else if (this.IsDiscover(AccountNum))
            cardTypeDesc = "DI";
        else if (this.IsDinersClub(AccountNum))
            cardTypeDesc = "DC";
        else if (this.IsJCB(AccountNum))
            cardTypeDesc = "JC";
        return cardTypeDesc;
    }

    /**
     * These capitalised methods only delegate to the static tests of the same name and add no
     * checks of their own.
     */
    public boolean IsVisa(String AccountNum) {
        return isVisa(AccountNum);
    }

    public boolean IsMasterCard(String AccountNum) {
        return isMasterCard(AccountNum);
    }

    public boolean IsAmericanExpress(String AccountNum) {
        return isAmericanExpress(AccountNum);
    }

    public boolean IsDiscover(String AccountNum) {
        return isDiscover(AccountNum);
    }

    public boolean IsDinersClub(String AccountNum) {
        return isDinersClub(AccountNum);
    }

    public boolean IsJCB(String AccountNum) {
        return isJCB(AccountNum);
    }

    /**
     * Chooses a parser from the current device, and uses the standard parser when DeviceUtils
     * reports no device. The result is null when the device index matches no case, and also
     * whenever the chosen parser finds no track.
     */
    public TrackInfo ParseCard(String data) {
        PeripheralDevice mCurrentDevice = DeviceUtils.getPeripheralDevice();
        if (mCurrentDevice == null) {
            return ParseStandardCardRead(data);
        }
        
        // choose the parser by the device index of the current swiper
        switch (mCurrentDevice.getDeviceIndex()) {
            case PeripheralDevice.POCKET_MERCHANT:
            case PeripheralDevice.POCKET_SPECTRUM:
                return ParsePocketCardRead(data);
            case PeripheralDevice.WOOSIM_PORTi_SC30:
                return ParseWoosimCardRead(data);
            // This data goes to ParseBelbeRenCardRead(String), which expects the eight-field
            // output of parseUnimagData and otherwise falls back to the standard parser.
            case PeripheralDevice.UNIMAG_AUDIO_SWIPER:
                return ParseBelbeRenCardRead(data);
            case PeripheralDevice.BLUEBAMBOO_P25M:
            case PeripheralDevice.SH2000:
            case PeripheralDevice.AB320M:
            case PeripheralDevice.SMS200:
                return ParseStandardCardRead(data);
        }
        // Reached only when the device index matches none of the cases above.
        return null;
    }

    /**
    * Parses standard card data where track 1 is framed by '%' and '?'
    * and track 2 is framed by ';' and '?'.
    */
    public TrackInfo ParseStandardCardRead(String data) {
        // find tracks 1 and 2 using delimiters
        String track1Data = getDataBetweenTags(data, "%", "?");
        // Track 2 is searched from the first ';', so the '?' that closes track 1 cannot be taken
        // as the end of track 2. With no ';' the search starts at 0, finds no ';' again, and track
        // 2 becomes "".
        int startTrack2 = (data.indexOf(";") == -1 ? 0 : data.indexOf(";"));

        String track2Data = getDataBetweenTags(data.substring(startTrack2), ";", "?");

        String cardNumber = "";
        String expDate = "";
        String name = "";

        // return null if both tracks are empty
        if (track1Data.equals("") && track2Data.equals(""))
            return null;

        // parse track 1
        if (!track1Data.equals("")) {
            // Track 1 has the form <format char><number>^<name>^<YYMM>..., and substring(1,
            // nameStart) drops the format character. Example: "B4111111111111111^NAME^YYMM101"
            // gives nameStart 17, nameEnd 22, card number "4111111111111111", name "NAME" and
            // expDate "YYMM".
            int nameStart = track1Data.indexOf("^", 0);
            // When nameStart is -1, this search starts at 0 and may find the first '^'. The check
            // below still rejects the pair, because nameStart is -1.
            int nameEnd = track1Data.indexOf("^", nameStart + 1);
            if (nameStart != -1 && nameEnd != -1) {
                cardNumber = removeChar(track1Data.substring(1, nameStart), ' ');
                name = track1Data.substring(nameStart + 1, nameEnd);
                // Throws StringIndexOutOfBoundsException if fewer than four characters follow the
                // second '^'.
                expDate = track1Data.substring(nameEnd + 1, nameEnd + 1 + 4);
            }
        }

        // parse track 2
        if (!track2Data.equals("")) {
            // Track 2 has the form <number>=<YYMM>..., and its number and expiry replace any taken
            // from track 1. Example: "4111111111111111=YYMM101" gives cardNumberEnd 16 and expDate
            // "YYMM".
            int cardNumberEnd = track2Data.indexOf("=", 0);
            if (cardNumberEnd != -1) {
                cardNumber = removeChar(track2Data.substring(0, cardNumberEnd), ' ');
                // As with track 1, at least four characters must follow '=' or substring throws.
                expDate = track2Data.substring(cardNumberEnd + 1, cardNumberEnd + 1 + 4);
            }
        }

        // change expDate from yymm to mmyy form
        if (expDate.length() == 4) {
            // Runs only when an expiry was found. Otherwise expDate stays "" and the TrackInfo
            // carries an empty expiry.
            expDate = expDate.substring(2, 4) + expDate.substring(0, 2);
        }

        return new TrackInfo(track1Data, track2Data, cardNumber, expDate, name);
    }

    /**
     * Checks only where the markers sit and never parses the tracks. It returns true when '%',
     * '^', a first '?', an '=' after that '?' and a second '?' after the '=' are all found. It
     * also returns true when '%' is present and the first '=' lies before the first '?', and a
     * missing '=' (index -1) counts as lying before. Any exception, such as the one from null
     * input, is printed and yields false.
     */
    public boolean IsValidPocketPrinterCardRead(String cardBuf) {

        try {
            // determine where in the string tracks are located
            int track1_start = cardBuf.indexOf("%", 0);
            int track1_caret_1 = cardBuf.indexOf("^", 0);
            int track1_end = cardBuf.indexOf("?", 0);
            int track2_start = cardBuf.indexOf("=", 0);
            int track2_end = -1;
            // The second '?' is looked for only when '=' comes after the first '?'. Otherwise
            // track2_end stays -1 and only the second condition below can pass.
            if ((track2_start > track1_end) && (track1_end != -1)) {
                track2_end = cardBuf.indexOf("?", track1_end + 1);
            }

            // return error if/when anything is not in order
            if (!(track1_start != -1 && track1_caret_1 != -1 && track1_end != -1 && track2_start != -1 && track2_end != -1) &&
                    !(track1_start != -1 && track2_start < track1_end)) {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Handles reads where track 2 is the text between the '?' that ends track 1 and the next '?'.
     * It also moves a digit-led read found inside the '%'...'?' frame over to track 2. After that
     * it parses both tracks the same way as ParseStandardCardRead.
     */
    private TrackInfo ParsePocketCardRead(String data) {

        // find tracks 1 and 2 using delimiters
        String track1Data = getDataBetweenTags(data, "%", "?");
        // indexOf("?", 1) skips index 0. With no '?' at all, the start falls back to 0 and no
        // track 2 is found.
        int startTrack2 = (data.indexOf("?", 1) == -1 ? 0 : data.indexOf("?", 1));
        String track2Data = getDataBetweenTags(data.substring(startTrack2), "?", "?");

        // Return the track 2 data if it looks like track2 only data
        if (track1Data.length() > 10 &&
                track1Data.charAt(0) != 'B' &&
                track1Data.charAt(0) >= '0' &&
                track1Data.charAt(0) <= '9') {

            // A track 1 longer than 10 characters whose first character is a digit is taken as
            // track 2 data, and track 1 is cleared. Example: "%4111111111111111=YYMM?" gives a
            // digit-led track1Data, which moves to track2Data and is then parsed at '='.
            track2Data = track1Data;
            track1Data = "";
        }

        String cardNumber = "";
        String expDate = "";
        String name = "";

        // return null if both tracks are empty
        if (track1Data.equals("") && track2Data.equals(""))
            return null;

        // parse track 1
        if (!track1Data.equals("")) {
            // Same track 1 layout and four-character expiry rule as ParseStandardCardRead.
            int nameStart = track1Data.indexOf("^", 0);
            int nameEnd = track1Data.indexOf("^", nameStart + 1);
            if (nameStart != -1 && nameEnd != -1) {
                String temp = track1Data.substring(1, nameStart);
                cardNumber = removeChar(temp, ' ');
                name = track1Data.substring(nameStart + 1, nameEnd);
                expDate = track1Data.substring(nameEnd + 1, nameEnd + 1 + 4);
            }
        }

        // parse track 2
        if (!track2Data.equals("")) {
            // The number and expiry from track 2 replace those taken from track 1.
            int cardNumberEnd = track2Data.indexOf("=", 0);
            if (cardNumberEnd != -1) {
                cardNumber = track2Data.substring(0, cardNumberEnd);
                cardNumber = removeChar(cardNumber, ' ');
                expDate = track2Data.substring(cardNumberEnd + 1, cardNumberEnd + 1 + 4);
            }
        }

        // change expDate from yymm to mmyy form
        if (expDate.length() == 4) {
            expDate = expDate.substring(2, 4) + expDate.substring(0, 2);
        }
        
        return new TrackInfo(track1Data, track2Data, cardNumber, expDate, name);
    }

    /**
     * Splits a given String into an array of Strings, given a delimiter which can be more than one character.
     * The resulting array of Strings will not contain the delimiter string in any element.
     *
     * @param data      The original string to split
     * @param delimiter The string to split the data on
     */
    public static String[] Split(String data, String delimiter) {
        int left, right;
        left = 0;

        // uses vector of string to store each new token found in the original string
        Vector<String> v = new Vector<String>();

        // Each token is the text after one delimiter up to the next delimiter. Text before the
        // first delimiter is dropped, and text after the last one becomes the final token.
        // Example: Split("a,b,c", ",") finds left 1 and right 3, giving "b", then left 3 and right
        // -1, giving "c", so the result is {"b", "c"}. Adjacent delimiters give an empty token,
        // and data with no delimiter gives an empty array.
        while ((left = data.indexOf(delimiter, left)) != -1) {
            right = data.indexOf(delimiter, left + delimiter.length());
            if (right == -1) {
                String s = data.substring(left + delimiter.length());
                v.addElement(s);
                break;
            } else {
                String s = data.substring(left + delimiter.length(), right);
                v.addElement(s);
                left = right;
            }
        }
        // converts vector of strings into an array
        String[] result = new String[v.size()];
        // Copies the vector in order into an array sized to the token count.
        int i = 0;
        Enumeration<String> e = v.elements();
        while (e.hasMoreElements()) {
            result[i] = e.nextElement();
            i++;
        }
        return result;
    }

    /**
     * Splits on the octal escape \34 (character code 28), which String.split treats as a literal
     * character, and picks fields purely by exact length: 76 characters for track 1 and 37 for
     * track 2. When several fields share a length the last one wins, and fields of any other
     * length are ignored. The chosen fields are stored as received and then parsed like the
     * standard format.
     */
    private TrackInfo ParseWoosimCardRead(String data) {
        String[] trackData = data.split("\34");
        String track1Data = "";
        String track2Data = "";

        // find track 1 and 2
        for (int i = 0; i < trackData.length; i++) {
            if (trackData[i].length() != 0) {
                if (trackData[i].length() == 76) {
                    track1Data = trackData[i];
                }
                if (trackData[i].length() == 37) {
                    track2Data = trackData[i];
                }
            }
        }

        String cardNumber = "";
        String expDate = "";
        String name = "";

        // return null if both tracks are empty
        if (track1Data.equals("") && track2Data.equals(""))
            return null;

        // parse track 1
        if (!track1Data.equals("")) {
            // substring(1, nameStart) drops the first character of the field, as the other parsers
            // do. At least four characters must follow the second '^'.
            int nameStart = track1Data.indexOf("^", 0);
            int nameEnd = track1Data.indexOf("^", nameStart + 1);
            if (nameStart != -1 && nameEnd != -1) {
                String temp = track1Data.substring(1, nameStart);
                cardNumber = removeChar(temp, ' ');
                name = track1Data.substring(nameStart + 1, nameEnd);
                expDate = track1Data.substring(nameEnd + 1, nameEnd + 1 + 4);
            }
        }

        // parse track 2
        if (!track2Data.equals("")) {
            int cardNumberEnd = track2Data.indexOf("=", 0);
            if (cardNumberEnd != -1) {
                cardNumber = track2Data.substring(0, cardNumberEnd);
                cardNumber = removeChar(cardNumber, ' ');
                expDate = track2Data.substring(cardNumberEnd + 1, cardNumberEnd + 1 + 4);
            }
        }

        // change expDate from yymm to mmyy form
        if (expDate.length() == 4) {
            expDate = expDate.substring(2, 4) + expDate.substring(0, 2);
        }
        
        return new TrackInfo(track1Data, track2Data, cardNumber, expDate, name);
    }

    /**
    * Returns the data between given start and end tags.
    * For example: strip off just the account number
    *   getDataBetweenTags("%B47611233333333^NAME/CARDHOLDER^0111000000000333?", "B", "^") // returns "47611233333333"
    *
    * @param src Source to remove data from
    * @param startTag Start tag for data
    * @param endTag End tag for data
    * @return Data stripped from between start and end tags
    */
    public static String getDataBetweenTags(String src, String startTag, String endTag) {

        // Uses the first startTag and the first endTag after it, and returns "" rather than null
        // when either tag is missing, which the parsers test with equals(""). Because endTag is
        // searched after startTag, identical tags, as in ParsePocketCardRead's "?" and "?", return
        // the text between the first two occurrences.
        int start = src.indexOf(startTag);
        if (start == -1) {
            return "";
        } else {
            int end = src.indexOf(endTag, start + startTag.length());
            if (start != -1 && end != -1) {
                return src.substring(start + startTag.length(), end);
            } else {
                return "";
            }
        }
    }

    /**
     * Removes all instances of the specified character from the given string.
     *
     * @param s The source string for character removal
     * @param c Character to remove
     * @return Source string with all instances of passed character removed
     */
    public static String removeChar(String s, char c) {
        // Builds a new string that keeps every character except c. An empty s returns "".
        int length = s.length();
        StringBuffer sb = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            if (s.charAt(i) != c) {
                sb.append(s.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * True when length bytes starting at offset lie inside data. Comparing length with data.length
     * - offset avoids the int overflow that offset + length could hit. Example: with 20 bytes of
     * data and offset 15, length 5 passes and length 6 fails. A negative offset or length always
     * fails.
     */
    private static boolean hasBytes(byte[] data, int offset, int length) {
        return offset >= 0 && length >= 0 && offset <= data.length && length <= data.length - offset;
    }
    
    /**
     * Turns one swiper frame into the 0x02-separated record that ParseBelbeRenCardRead(String)
     * reads. It returns null for an empty or short frame, an unknown layout, or a frame whose
     * tracks do not parse. A frame whose first byte is not 0x02 is treated as clear text;
     * otherwise byte 3 selects the 0x80 or 0x00 layout. Clear text with encryptRequired set
     * returns the literal string "ENCRYPT_REQUIRED" instead of a record. Every copy out of
     * cardData is first checked with hasBytes, and a failed check returns null.
     */
    public String parseUnimagData(byte[] cardData, boolean encryptRequired) {

        // Log entire response
        if (Transaction.DEBUG)
            Log.d("DEBUG", "parseUnimagData: " + ByteConvert.buf2String("", cardData));

        String cardResponse;

        StringBuffer buf = new StringBuffer();

        // An empty frame is rejected before cardData[0] is read.
        if (cardData.length == 0)
            return null;

        if (cardData[0] != 0x02) {
            if (encryptRequired) {
                return "ENCRYPT_REQUIRED";  // Merchant is opted in to e2e, but card is unencrypted
            }
            // UNENCRYPTED FORMAT:
            buf.append("0");//encrypted == 0?
            // The clear-text record holds "0", an empty KSN, track 1, track 2, and four empty
            // fields for track 3, last4, name and expiry. ParseBelbeRenCardRead later takes the
            // card number, name and expiry from the two tracks.
            buf.append(String.format("%c", 0x02));
            buf.append("");//KSN
            buf.append(String.format("%c", 0x02));

            CreditCardUtils utils = new CreditCardUtils();
            // The bytes are decoded with the platform default charset and parsed as '%'/';'-framed
            // text. The tracks are stored without their markers, and a null result (no track
            // found) makes the whole frame null.
            CreditCardUtils.TrackInfo trackInfo = utils.ParseStandardCardRead(new String(cardData));
            if (trackInfo == null)
                return null;
            buf.append(trackInfo.track1Data);
            buf.append(String.format("%c", 0x02));

            buf.append(trackInfo.track2Data);
            buf.append(String.format("%c", 0x02));

            buf.append("");// track3
            buf.append(String.format("%c", 0x02));

            buf.append("");//last4
            buf.append(String.format("%c", 0x02));

            buf.append("");//name
            buf.append(String.format("%c", 0x02));

            buf.append("");//expire

            cardResponse = buf.toString();
        } else {

            byte cardEncodeType;//0x80 means new, 0x00 means old

            // Bytes 3 to 9 are read below without further checks, so the frame must hold at least
            // 10 bytes.
            if (cardData.length < 10)
                return null;

            // 0x80 selects the flag-driven layout and 0x00 the older length-driven layout. Any
            // other value returns null.
            cardEncodeType = cardData[3];

            if (Transaction.DEBUG)
                Log.d("DEBUG", "cardEncodeType: " + cardEncodeType);


            if (cardEncodeType == (byte) 0x80) {//new encode type
                if (Transaction.DEBUG)
                    Log.d("DEBUG", "encodeType: 0x80");

                byte trackStatus = cardData[4];
                int trackStatusInt = trackStatus;

                // Bytes 5 to 7 hold the track lengths. A byte above 0x7F becomes a negative int
                // here, because Java bytes are signed.
                byte lengthTrack1 = cardData[5];
                int lengthTrack1Int = lengthTrack1;
                int lengthTrack1IntExt;
                // Encrypted blocks are read in whole 8-byte groups, so each length is rounded up.
                // Example: 37 % 8 is 5, so 37 + 3 = 40, while 40 stays 40.
                if ((lengthTrack1Int % 8) == 0) {
                    lengthTrack1IntExt = lengthTrack1Int;
                } else {
                    lengthTrack1IntExt = lengthTrack1Int + (8 - (lengthTrack1Int % 8));
                }


                byte lengthTrack2 = cardData[6];
                int lengthTrack2Int = lengthTrack2;
                int lengthTrack2IntExt;
                if ((lengthTrack2Int % 8) == 0) {
                    lengthTrack2IntExt = lengthTrack2Int;
                } else {
                    lengthTrack2IntExt = lengthTrack2Int + (8 - (lengthTrack2Int % 8));
                }


                byte lengthTrack3 = cardData[7];
                int lengthTrack3Int = lengthTrack3;
                int lengthTrack3IntExt;
                if ((lengthTrack3Int % 8) == 0) {
                    lengthTrack3IntExt = lengthTrack3Int;
                } else {
                    lengthTrack3IntExt = lengthTrack3Int + (8 - (lengthTrack3Int % 8));
                }

                // Byte 8 flags which clear (masked) tracks follow: bits 0x01, 0x02 and 0x04 for
                // tracks 1 to 3, and 0x80 for a 10-byte serial number that is skipped further on.
                byte clear_maskedDataStatus = cardData[8];
                int clear_maskedDataStatusInt = clear_maskedDataStatus;

                boolean clear_maskedDataStatusTrack1Available;
                if ((clear_maskedDataStatusInt & 0x01) != 0) {
                    clear_maskedDataStatusTrack1Available = true;
                } else {
                    clear_maskedDataStatusTrack1Available = false;
                }

                boolean clear_maskedDataStatusTrack2Available;
                if ((clear_maskedDataStatusInt & 0x02) != 0) {
                    clear_maskedDataStatusTrack2Available = true;
                } else {
                    clear_maskedDataStatusTrack2Available = false;
                }

                boolean clear_maskedDataStatusTrack3Available;
                if ((clear_maskedDataStatusInt & 0x04) != 0) {
                    clear_maskedDataStatusTrack3Available = true;
                } else {
                    clear_maskedDataStatusTrack3Available = false;
                }

                boolean serialNumberAvailable;
                if ((clear_maskedDataStatusInt & 0x80) != 0) {
                    serialNumberAvailable = true;
                } else {
                    serialNumberAvailable = false;
                }

                // Byte 9 flags the later blocks: 0x01 to 0x04 for encrypted tracks 1 to 3, 0x08 to
                // 0x20 for 20-byte entries for tracks 1 to 3, 0x40 for an 8-byte block and 0x80
                // for a 10-byte KSN. The blocks are read in a fixed order, so these flags decide
                // every later offset.
                byte encrypted_hashedDataStatus = cardData[9];
                int encrypted_hashedDataStatusInt = encrypted_hashedDataStatus;

                boolean encrypted_Track1Available;
                if ((encrypted_hashedDataStatusInt & 0x01) != 0) {
                    encrypted_Track1Available = true;
                } else {
                    encrypted_Track1Available = false;
                }

                boolean encrypted_Track2Available;
                if ((encrypted_hashedDataStatusInt & 0x02) != 0) {
                    encrypted_Track2Available = true;
                } else {
                    encrypted_Track2Available = false;
                }

                boolean encrypted_Track3Available;
                if ((encrypted_hashedDataStatusInt & 0x04) != 0) {
                    encrypted_Track3Available = true;
                } else {
                    encrypted_Track3Available = false;
                }

                boolean hashed_Track1Available;
                if ((encrypted_hashedDataStatusInt & 0x08) != 0) {
                    hashed_Track1Available = true;
                } else {
                    hashed_Track1Available = false;
                }

                boolean hashed_Track2Available;
                if ((encrypted_hashedDataStatusInt & 0x10) != 0) {
                    hashed_Track2Available = true;
                } else {
                    hashed_Track2Available = false;
                }

                boolean hashed_Track3Available;
                if ((encrypted_hashedDataStatusInt & 0x20) != 0) {
                    hashed_Track3Available = true;
                } else {
                    hashed_Track3Available = false;
                }

                boolean sessionId_Available;
                if ((encrypted_hashedDataStatusInt & 0x40) != 0) {
                    sessionId_Available = true;
                } else {
                    sessionId_Available = false;
                }

                boolean ksn_Available;
                if ((encrypted_hashedDataStatusInt & 0x80) != 0) {
                    ksn_Available = true;
                } else {
                    ksn_Available = false;
                }

                // Variable-length data starts after the 10 header bytes. position moves past each
                // block in this order: masked tracks, encrypted tracks, the 0x40 block, the
                // 20-byte entries, serial number, KSN, trailer.
                int position = 10;
                //MASKED DATA
                String maskedTrack1 = "";
                if (clear_maskedDataStatusTrack1Available) {
                    int i;
                    // A masked track has no length field. The scan stops at its first '?' and adds
                    // 2, so the '?' and the one byte after it are included. Example: a '?' at
                    // offset 30 from position gives i = 32. With no '?', i ends at the remaining
                    // byte count and the track takes the rest of the frame.
                    for (i = 0; i < cardData.length - position; i++) {
                        if (cardData[position + i] == '?') {
                            i += 2;//Add LRC
                            break;
                        }
                    }
                    // Fails when the '?' is the last byte of the frame, because i then reaches one
                    // past the end.
                    if (!hasBytes(cardData, position, i))
                        return null;
                    byte[] maskedTrack1Data = new byte[i];
                    System.arraycopy(cardData, position, maskedTrack1Data, 0, i);
                    maskedTrack1 = new String(maskedTrack1Data);
                    position += i;
                    if (Transaction.DEBUG)
                        Log.d("CreditCardUtils", "maskedTrack1: " + maskedTrack1);
                }

                String maskedTrack2 = "";
                // Same '?' scan as track 1, starting where track 1 ended.
                if (clear_maskedDataStatusTrack2Available) {
                    int i;
                    for (i = 0; i < cardData.length - position; i++) {
                        if (cardData[position + i] == '?') {
                            i += 2;//Add LRC
                            break;
                        }
                    }
                    if (!hasBytes(cardData, position, i))
                        return null;
                    byte[] maskedTrack2Data = new byte[i];
                    System.arraycopy(cardData, position, maskedTrack2Data, 0, i);
                    maskedTrack2 = new String(maskedTrack2Data);
                    position += i;
                    if (Transaction.DEBUG)
                        Log.d("CreditCardUtils", "maskedTrack2: " + maskedTrack2);
                }

                // Track 3 is scanned the same way so that position moves past it. It does not
                // appear in the output.
                if (clear_maskedDataStatusTrack3Available) {
                    int i;
                    for (i = 0; i < cardData.length - position; i++) {
                        if (cardData[position + i] == '?') {
                            i += 2;//Add LRC
                            break;
                        }
                    }
                    if (!hasBytes(cardData, position, i))
                        return null;
                    byte[] maskedTrack3Data = new byte[i];
                    System.arraycopy(cardData, position, maskedTrack3Data, 0, i);
                    String maskedTrack3 = new String(maskedTrack3Data);
                    position += i;
                    if (Transaction.DEBUG)
                        Log.d("CreditCardUtils", maskedTrack3);
                }

                String encryptedTrack1 = "";
                {
                    // Encrypted blocks use the lengths from bytes 5 to 7 rounded up to 8, not the
                    // masked lengths. Each block is turned into text with
                    // ByteConvert.hexBytes2HexString.
                    if (encrypted_Track1Available) {
                        if (!hasBytes(cardData, position, lengthTrack1IntExt))
                            return null;
                        byte[] encryptedTrack1Data = new byte[lengthTrack1IntExt];
                        System.arraycopy(cardData, position, encryptedTrack1Data, 0, lengthTrack1IntExt);
                        encryptedTrack1 = ByteConvert.hexBytes2HexString(lengthTrack1IntExt, encryptedTrack1Data);
                        position += lengthTrack1IntExt;
                    }

                    String encryptedTrack2 = "";
                    if (encrypted_Track2Available) {
                        if (!hasBytes(cardData, position, lengthTrack2IntExt))
                            return null;
                        byte[] encryptedTrack2Data = new byte[lengthTrack2IntExt];
                        System.arraycopy(cardData, position, encryptedTrack2Data, 0, lengthTrack2IntExt);
                        encryptedTrack2 = ByteConvert.hexBytes2HexString(lengthTrack2IntExt, encryptedTrack2Data);
                        position += lengthTrack2IntExt;
                    }
                    String encryptedTrack3 = "";
                    if (encrypted_Track3Available) {
                        if (!hasBytes(cardData, position, lengthTrack3IntExt))
                            return null;
                        byte[] encryptedTrack3Data = new byte[lengthTrack3IntExt];
                        System.arraycopy(cardData, position, encryptedTrack3Data, 0, lengthTrack3IntExt);
                        encryptedTrack3 = ByteConvert.hexBytes2HexString(lengthTrack3IntExt, encryptedTrack3Data);
                        position += lengthTrack3IntExt;
                    }
                    // This block is a fixed 8 bytes long. Reading it moves position on to the next
                    // block.
                    if (sessionId_Available) {
                        byte[] sessionIdData = new byte[8];
                        if (!hasBytes(cardData, position, sessionIdData.length))
                            return null;
                        System.arraycopy(cardData, position, sessionIdData, 0, sessionIdData.length);
                        ByteConvert.hexBytes2HexString(sessionIdData.length, sessionIdData);
                        position += sessionIdData.length;
                    }

                    // Each of these entries is a fixed 20 bytes. Reading them keeps the offset of
                    // the KSN correct.
                    if (hashed_Track1Available) {
                        byte[] hashedTrack1Data = new byte[20];
                        if (!hasBytes(cardData, position, 20))
                            return null;
                        System.arraycopy(cardData, position, hashedTrack1Data, 0, 20);
                        ByteConvert.hexBytes2HexString(hashedTrack1Data.length, hashedTrack1Data);
                        position += hashedTrack1Data.length;
                    }

                    if (hashed_Track2Available) {
                        byte[] hashedTrack2Data = new byte[20];
                        if (!hasBytes(cardData, position, 20))
                            return null;
                        System.arraycopy(cardData, position, hashedTrack2Data, 0, 20);
                        ByteConvert.hexBytes2HexString(hashedTrack2Data.length, hashedTrack2Data);
                        position += hashedTrack2Data.length;
                    }


                    if (hashed_Track3Available) {
                        byte[] hashedTrack3Data = new byte[20];
                        if (!hasBytes(cardData, position, 20))
                            return null;
                        System.arraycopy(cardData, position, hashedTrack3Data, 0, 20);
                        ByteConvert.hexBytes2HexString(hashedTrack3Data.length, hashedTrack3Data);
                        position += hashedTrack3Data.length;
                    }

                    // skip the device serial number
                    if (serialNumberAvailable) {
                        // This skip is not checked with hasBytes. If it runs past the end, the KSN
                        // or trailer check below fails and the method returns null.
                        position += 10;
                    }

                    String keySerialNumber = "";
                    // The KSN is 10 bytes. Without the 0x80 flag in byte 9, the KSN field of the
                    // output stays empty.
                    if (ksn_Available) {
                        byte[] ksnData = new byte[10];
                        if (!hasBytes(cardData, position, ksnData.length))
                            return null;
                        System.arraycopy(cardData, position, ksnData, 0, ksnData.length);
                        keySerialNumber = ByteConvert.hexBytes2HexString(ksnData.length, ksnData);
                        position += ksnData.length;
                    }

                    // three trailing bytes follow the KSN
                    if (!hasBytes(cardData, position, 3))
                        return null;
                    byte trailer1 = cardData[position];
                    position++;
                    byte trailer2 = cardData[position];
                    position++;
                    byte trailer3 = cardData[position];

                    StringBuffer buffer = new StringBuffer();
                    // The output is eight fields separated by 0x02: "1", KSN, encrypted tracks 1-3
                    // as hex, card number, name and expiry. ParseBelbeRenCardRead(String)
                    // expects exactly this count.
                    buffer.append("1");

                    // encrypted
                    buffer.append(String.format("%c", 0x02));

                    //KSN
                    buffer.append(keySerialNumber);
                    buffer.append(String.format("%c", 0x02));

                    //ses1
                    buffer.append(encryptedTrack1);
                    buffer.append(String.format("%c", 0x02));

                    //ses2
                    buffer.append(encryptedTrack2);
                    buffer.append(String.format("%c", 0x02));

                    //ses3
                    buffer.append(encryptedTrack3);
                    buffer.append(String.format("%c", 0x02));

                    //srcdata
                    String srcData = maskedTrack1 + maskedTrack2;
                    CreditCardUtils utils = new CreditCardUtils();
                    CreditCardUtils.TrackInfo trackInfo = utils.ParseStandardCardRead(srcData);
                    if (trackInfo == null)
                        return null;
                    buffer.append(trackInfo.cardNumber);
                    buffer.append(String.format("%c", 0x02));

                    //name
                    buffer.append(trackInfo.name);
                    buffer.append(String.format("%c", 0x02));

                    //expproMonth
                    buffer.append(trackInfo.expDate);

                    cardResponse = buffer.toString();
                }
            } else {
                if (cardEncodeType != (byte) 0x00) {
                    if (Transaction.DEBUG)
                        Log.d("DEBUG", "encodeType: is not supported");
                    return null;
                }
                //Old format

                byte trackStatus = cardData[4];

                // In the old layout, bytes 5 to 7 give the exact masked track lengths, and the
                // masked tracks start right after them at byte 8.
                byte lengthTrack1 = cardData[5];
                int lengthTrack1Int = lengthTrack1;

                byte lengthTrack2 = cardData[6];
                int lengthTrack2Int = lengthTrack2;

                byte lengthTrack3 = cardData[7];
                int lengthTrack3Int = lengthTrack3;

                int position = 8;

                String maskedTrack1 = "";
                // A zero length means the track is absent. A negative value from a byte above 0x7F
                // also skips the track.
                if (lengthTrack1Int > 0) {
                    if (!hasBytes(cardData, position, lengthTrack1Int))
                        return null;
                    byte[] maskedTrack1Data = new byte[lengthTrack1Int];
                    System.arraycopy(cardData, position, maskedTrack1Data, 0, lengthTrack1Int);
                    maskedTrack1 = new String(maskedTrack1Data);
                    position += lengthTrack1Int;
                    if (Transaction.DEBUG)
                        Log.d("CreditCardUtils", "maskedTrack1: " + maskedTrack1);
                }

                String maskedTrack2 = "";
                if (lengthTrack2Int > 0) {
                    if (!hasBytes(cardData, position, lengthTrack2Int))
                        return null;
                    byte[] maskedTrack2Data = new byte[lengthTrack2Int];
                    System.arraycopy(cardData, position, maskedTrack2Data, 0, lengthTrack2Int);
                    maskedTrack2 = new String(maskedTrack2Data);
                    position += lengthTrack2Int;
                    if (Transaction.DEBUG)
                        Log.d("CreditCardUtils", "maskedTrack2: " + maskedTrack2);
                }

                String maskedTrack3 = "";
                if (lengthTrack3Int > 0) {
                    if (!hasBytes(cardData, position, lengthTrack3Int))
                        return null;
                    byte[] maskedTrack3Data = new byte[lengthTrack3Int];
                    System.arraycopy(cardData, position, maskedTrack3Data, 0, lengthTrack3Int);
                    maskedTrack3 = new String(maskedTrack3Data);
                    position += lengthTrack3Int;
                    if (Transaction.DEBUG)
                        Log.d("CreditCardUtils", maskedTrack3);
                }

                String encryptedTrackData = "";
                // Tracks 1 and 2 are encrypted together as one block, whose size is their summed
                // length rounded up to 8. Example: 60 + 30 = 90, and 90 % 8 = 2, so 96 bytes are
                // read.
                if (lengthTrack1Int + lengthTrack2Int > 0) {
                    int total = lengthTrack1Int + lengthTrack2Int;
                    if ((total % 8) != 0) total = total + (8 - (total % 8));
                    if (!hasBytes(cardData, position, total))
                        return null;
                    byte[] encryptedTrackDataArr = new byte[total];
                    System.arraycopy(cardData, position, encryptedTrackDataArr, 0, total);
                    encryptedTrackData = ByteConvert.hexBytes2HexString(total, encryptedTrackDataArr);
                    position += total;
                    if (Transaction.DEBUG)
                        Log.d("CreditCardUtils", maskedTrack3);
                }

                // skip the track hashes
                if (lengthTrack1Int > 0) {
                    // One 20-byte entry follows for each track with a positive length. Reading it
                    // moves position on to the KSN.
                    byte[] t1Hash = new byte[20];
                    if (!hasBytes(cardData, position, 20))
                        return null;
                    System.arraycopy(cardData, position, t1Hash, 0, 20);
                    ByteConvert.hexBytes2HexString(t1Hash.length, t1Hash);
                    position += t1Hash.length;
                }
                if (lengthTrack2Int > 0) {
                    byte[] t2Hash = new byte[20];
                    if (!hasBytes(cardData, position, 20))
                        return null;
                    System.arraycopy(cardData, position, t2Hash, 0, 20);
                    ByteConvert.hexBytes2HexString(t2Hash.length, t2Hash);
                    position += t2Hash.length;
                }

                // Unlike the 0x80 layout, the KSN is read here without any flag, as a fixed 10
                // bytes.
                byte[] ksnData = new byte[10];
                if (!hasBytes(cardData, position, ksnData.length))
                    return null;
                System.arraycopy(cardData, position, ksnData, 0, ksnData.length);
                String keySerialNumber = ByteConvert.hexBytes2HexString(ksnData.length, ksnData);
                position += ksnData.length;

                // three trailing bytes follow the KSN
                if (!hasBytes(cardData, position, 3))
                    return null;
                byte trailer1 = cardData[position];
                position++;
                byte trailer2 = cardData[position];
                position++;
                byte trailer3 = cardData[position];


                StringBuffer buffer = new StringBuffer();
                // Same eight fields as the 0x80 layout, but track 3 is always empty. The single
                // encrypted block goes into the track 1 field when track 1 had a positive length,
                // and into the track 2 field otherwise.
                buffer.append("1");

                // encrypted
                buffer.append(String.format("%c", 0x02));

                //KSN
                buffer.append(keySerialNumber);
                buffer.append(String.format("%c", 0x02));

                //ses1
                buffer.append(lengthTrack1Int > 0 ? encryptedTrackData : "");
                buffer.append(String.format("%c", 0x02));

                //ses2
                buffer.append(lengthTrack1Int > 0 ? "" : encryptedTrackData);
                buffer.append(String.format("%c", 0x02));

                //ses3
                buffer.append("");
                buffer.append(String.format("%c", 0x02));

                //srcdata
                CreditCardUtils utils = new CreditCardUtils();

                // Same masked-track parse as the 0x80 layout. The frame is null when neither
                // masked track parses.
                CreditCardUtils.TrackInfo trackInfo = utils.ParseStandardCardRead(maskedTrack1 + maskedTrack2);
                if (trackInfo == null)
                    return null;
                buffer.append(trackInfo.cardNumber);//srcdata
                buffer.append(String.format("%c", 0x02));

                //name
                buffer.append(trackInfo.name);
                buffer.append(String.format("%c", 0x02));

                //expDate
                buffer.append(trackInfo.expDate);

                cardResponse = buffer.toString();
            }

        }

        return cardResponse;
    }

    /**
     * Parses card data made of 8 elements separated by 0x02:
     * encrypted flag (1 = encrypted), KSN, track 1, track 2, track 3, last4, name and expiration date.
     * Data in any other layout is parsed as a standard card read.
     *
     * @param data The card data
     * @return The parsed track info
     */
    public TrackInfo ParseBelbeRenCardRead(String data) {
        // DeviceUtils.checkE2EMode() decides whether clear card data is refused. A refusal returns
        // a TrackInfo whose name is "ENCRYPT_REQUIRED" and whose other text fields are empty,
        // rather than null or an exception.
        boolean encryptRequired = DeviceUtils.checkE2EMode();
        if (Transaction.DEBUG)
            Log.d("TEST", "ParseBelbeRenCardRead " + data + " encryptRequired " + encryptRequired);

        // Limit -1 keeps trailing empty fields. The clear-text record from parseUnimagData ends in
        // four empty fields, so without the limit split would return only 4 elements and the
        // record would fail the length check.
        String[] elements = data.split(String.format("%c", 0x02), -1);
        
        // Any other field count, including plain '%'/';' text, goes to ParseStandardCardRead
        // unless encryption is required.
        if (elements.length != 8) {
            if (Transaction.DEBUG)
                Log.d("TEST", "fail length check, " + elements.length + "     " + elements.toString());
            
            if (encryptRequired) {
                return new TrackInfo("", "", "", "", "ENCRYPT_REQUIRED");
            }
                
            return ParseStandardCardRead(data);
        }

        // Throws NumberFormatException if the first field is not an integer. Only the value 1
        // marks the record as encrypted.
        boolean encrypted = Integer.parseInt(elements[0]) == 0x01;
        String ksn = elements[1];
        String track1 = elements[2];
        String track2 = elements[3];
        String track3 = elements[4];
        String last4 = elements[5];
        String name = elements[6];
        String expDate = elements[7];
        // Defaults to the sixth field. In records from the 0x80 and 0x00 layouts this holds the
        // full masked card number; the clear-text layout leaves it empty, so the tracks supply the
        // number.
        String cardNumber = last4;
        
        if (Transaction.DEBUG) {
            Log.d("TEST", "encrypted " + encrypted);
            Log.d("TEST", "ksn " + ksn);
            Log.d("TEST", "track1 " + track1);
            Log.d("TEST", "track2 " + track2);
            Log.d("TEST", "track3 " + track3);
            Log.d("TEST", "last4 " + last4);
        }
        
        // return null if both tracks are empty
        if (track1.equals("") && track2.equals(""))
            return null;

        // parse track 1 and 2 for non-encrypted devices
        if (!encrypted) {

            // Clear data is refused when encryption is required, with the same name-marker
            // TrackInfo as for a bad field count.
            if (encryptRequired) {
                if (Transaction.DEBUG)
                    Log.d("DEBUG", "Encrypt REquired, returning...");
                    
                return new TrackInfo("", "", "", "", "ENCRYPT_REQUIRED");
            }

            // parse track 1
            if (!track1.equals("")) {
                
                // Strips a leading '%' and a trailing '?' only if they are present, so track text
                // with or without its markers parses the same way.
                if (track1.startsWith("%"))
                    track1 = track1.substring(1);
                if (track1.endsWith("?"))
                    track1 = track1.substring(0, track1.length() - 1);
                    
                int nameStart = track1.indexOf("^", 0);
                int nameEnd = track1.indexOf("^", nameStart + 1);
                if (nameStart != -1 && nameEnd != -1) {
                    // Same layout as in ParseStandardCardRead: the format character is dropped,
                    // and four characters must follow the second '^'.
                    cardNumber = removeChar(track1.substring(1, nameStart), ' ');
                    name = track1.substring(nameStart + 1, nameEnd);
                    expDate = track1.substring(nameEnd + 1, nameEnd + 1 + 4);
                }
            }

            // parse track 2
            if (!track2.equals("")) {
                
                if (track2.startsWith(";"))
                    track2 = track2.substring(1);
                if (track2.endsWith("?"))
                    track2 = track2.substring(0, track2.length() - 1);
                    
                int cardNumberEnd = track2.indexOf("=", 0);
                if (cardNumberEnd != -1) {
                    // The track 2 number and expiry replace those from track 1 and from the sixth
                    // field.
                    cardNumber = removeChar(track2.substring(0, cardNumberEnd), ' ');
                    expDate = track2.substring(cardNumberEnd + 1, cardNumberEnd + 1 + 4);
                }
            }

            // change expDate from yymm to mmyy form
            if (expDate.length() == 4) {
                expDate = expDate.substring(2, 4) + expDate.substring(0, 2);
            }
        }

        if (Transaction.DEBUG) {
            Log.d("TEST", "name " + name);
            Log.d("TEST", "expDate " + expDate);
            Log.d("TEST", "cardNumber " + cardNumber);
        }

        // keep only the last four characters
        if (last4.length() > 4) {
            // Example: "4111111111111111" becomes "1111". Values of four characters or fewer are
            // kept, so the empty field of the clear-text record stays empty.
            last4 = last4.substring(last4.length() - 4);
        }

        // For encrypted records, track1 and track2 hold the field text unchanged, and name and
        // expDate come straight from the seventh and eighth fields without the YYMM swap.
        return new TrackInfo(track1, track2, cardNumber, expDate, name, ksn, last4, encrypted);
    }

    /**
     * Variant for records of 9 to 11 fields: the ninth is merchType, an optional tenth replaces
     * the card number and an optional eleventh is serNum. The caller supplies encryptRequired, and
     * a refusal throws IllegalArgumentException("ENCRYPT_REQUIRED") instead of returning a marker
     * TrackInfo. last4 is passed on without trimming.
     */
    TrackInfo ParseBelbeRenCardRead(String data, boolean encryptRequired) {
        if (Transaction.DEBUG)
            Log.d("TEST", "ParseBelbeRenCardRead " + data + " encryptRequired " + encryptRequired);

        String[] elements = data.split(String.format("%c", 0x02), -1);
        // Splits with limit -1 as the other overload does. Eight-field records, as produced by
        // parseUnimagData, fail this check and go to the fallback.
        if (elements.length != 9 && elements.length != 10 && elements.length != 11) {
            if (Transaction.DEBUG)
                Log.d("TEST", "fail length check, " + elements.length + "     " + elements.toString());
                
            if (encryptRequired) {
                throw new IllegalArgumentException("ENCRYPT_REQUIRED");
            }
                
            return ParseStandardCardRead(data);
        }

        boolean encrypted = Integer.parseInt(elements[0]) == 0x01;

        String ksn = elements[1];
        String track1 = elements[2];
        String track2 = elements[3];
        String track3 = elements[4];
        String last4 = elements[5];
        String name = elements[6];
        String expDate = elements[7];
        String merchType = elements[8];
        String cardNumber = last4;

        // A tenth field overrides the default taken from the sixth. For clear records, the track
        // parsing below can override it again.
        if (elements.length >= 10)
            cardNumber = elements[9];
        
        String serNum = "";
        if (elements.length >= 11)
            serNum = elements[10];

        if (Transaction.DEBUG) {
            Log.d("TEST", "encrypted " + encrypted);
            Log.d("TEST", "ksn " + ksn);
            Log.d("TEST", "track1 " + track1);
            Log.d("TEST", "track2 " + track2);
            Log.d("TEST", "track3 " + track3);
            Log.d("TEST", "last4 " + last4);
        }

        // return null if both tracks are empty
        if (track1.equals("") && track2.equals(""))
            return null;

        // parse track 1 and 2 for non-encrypted devices
        if (!encrypted) {

            if (encryptRequired) {
                if (Transaction.DEBUG)
                    Log.d("DEBUG", "Encrypt REquired, returning...");
                // Unlike the String-only overload, clear data under the encryption requirement
                // ends in an exception, which the caller has to catch.
                throw new IllegalArgumentException("ENCRYPT_REQUIRED");
            }

            // parse track 1
            if (!track1.equals("")) {
                
                if (track1.startsWith("%"))
                    track1 = track1.substring(1);
                if (track1.endsWith("?"))
                    track1 = track1.substring(0, track1.length() - 1);
                
                int nameStart = track1.indexOf("^", 0);
                int nameEnd = track1.indexOf("^", nameStart + 1);
                if (nameStart != -1 && nameEnd != -1) {
                    // Uses DeviceUtils.removeChar instead of the local removeChar. The three
                    // characters after the expiry go into merchType, so at least seven characters
                    // must follow the second '^' or substring throws.
                    cardNumber = DeviceUtils.removeChar(track1.substring(1, nameStart), ' ');
                    name = track1.substring(nameStart + 1, nameEnd);
                    expDate = track1.substring(nameEnd + 1, nameEnd + 1 + 4);
                    merchType = track1.substring(nameEnd + 1 + 4, nameEnd + 1 + 4 + 3);
                }
            }

            // parse track 2
            if (!track2.equals("")) {

                if (track2.startsWith(";"))
                    track2 = track2.substring(1);
                if (track2.endsWith("?"))
                    track2 = track2.substring(0, track2.length() - 1);
                    
                int cardNumberEnd = track2.indexOf("=", 0);
                if (cardNumberEnd != -1) {
                    cardNumber = DeviceUtils.removeChar(track2.substring(0, cardNumberEnd), ' ');
                    expDate = track2.substring(cardNumberEnd + 1, cardNumberEnd + 1 + 4);
                    // Same rule for track 2: at least seven characters must follow '=' to cover
                    // the expiry and merchType.
                    merchType = track2.substring(cardNumberEnd + 1 + 4, cardNumberEnd + 1 + 4 + 3);
                }
            }

            // change expDate from yymm to mmyy form
            if (expDate.length() == 4) {
                expDate = expDate.substring(2, 4) + expDate.substring(0, 2);
            }

        }

        if (Transaction.DEBUG) {
            Log.d("TEST", "name " + name);
            Log.d("TEST", "expDate " + expDate);
            Log.d("TEST", "cardNumber " + cardNumber);
        }

        return new TrackInfo(track1, track2, cardNumber, expDate, name, ksn, last4, encrypted);
    }

}
