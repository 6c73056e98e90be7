/*
 * Drives a device that combines a printer and a magnetic card reader. It turns SDK calls into raw
 * byte commands sent through the inherited writeData, and reads replies from the inherited
 * inputStream. For card reads, listenForData drains stale input and then asks getbytes for one
 * framed message. It uses byte 3 to pick the plain-track or encrypted parser and hands the
 * resulting CreditCard to the listener. For printing, print sends text in standard mode, while
 * printGraphic calls modifyPageLayout to enter page mode, streams the image in slices and then
 * resets the printer. isInPageMode carries the mode between these calls.
 */
package com.belberen.sdk.peripherals;

import android.content.Context;
import android.util.Log;

import com.belberen.sdk.CreditCard;
import com.belberen.sdk.Transaction;

import java.io.BufferedInputStream;

/**
 * Class for controlling the thermal printer
 */
class WooSimManager extends PeripheralDevice
{	
	// MSR handling
	    
	private final byte STX = 0x02;
	private final byte ETX = 0x03;
	
	private final String WOOSIM_INIT_CARD_READ = "";
	private final String WOOSIM_STOP_CARD_READ = "";
	private final String WOOSIM_CARD_READ_HEADER = "";
	
	/**
	 * Returned by getCharsPerLine.
	 */
	private final int WOOSIM_MAX_CHARS_PER_LINE = 42;
	/**
	 * Set by modifyPageLayout and cleared only by print after it sends ESC S, so it records
	 * whether the next text print must leave page mode first.
	 */
	private boolean isInPageMode = false;
	/**
	 * Pause in milliseconds after most writes; it is doubled between image slices.
	 */
	private int writeSleepTime = 150;

	/**
	 * Total frame lengths of unencrypted reads for track 1, track 2 or both. getbytes selects one
	 * by byte 1 (0x43, 0x44 or 0x45) to know how many bytes are still to come.
	 */
	private static final int UNENCRYPTED_TRACK1_READ_LENGTH = 85;
	private static final int UNENCRYPTED_TRACK2_READ_LENGTH = 45;
	private static final int UNENCRYPTED_TRACK12_READ_LENGTH = 124;

	/**
	 * Maximum bytes per image slice; printGraphic divides it by the row width in bytes to get rows
	 * per slice.
	 */
	public static final int loopSize = 1000;
	/**
	 * Printable width and margin in dots, used only to centre narrow images.
	 */
	public static final int PRINTABLE_WIDTH_IN_PIXELS = 405;
	public static final int MARGIN_WIDTH_IN_PIXELS = 20;

	/**
	 * Constructor
	 * 
	 * @param context the application context; needed for e2e encryption
	 * @param deviceAddress the address of the bluetooth device
	 * @param pdl The listener for credit card reads
	 * @param verbose If true, debug messages are displayed
	 * @param type the type of device -- indicates whether it supports e2e encryption and, if so, what algorithm
	 */
	public WooSimManager(Context context, String deviceAddress, PeripheralDeviceListener pdl, boolean verbose, int type)
	{
		// Only stores the arguments in inherited fields; no connection is opened here.
		super();
		this._deviceAddress = deviceAddress;
		this._pdl = pdl;
		this._verbose = verbose;
		this._type = type;
		this._context = context;
	}

	/**
	 * Send command to turn card reader on.
	 * 
	 * @return True if successful, otherwise false
	 */
	@Override
	protected boolean enableMSR()
	{
		// Writes nothing when not connected; otherwise the result is whatever writeData reports.
		if(!_isConnected)
		{
			return false;
		}
		
		if(this.writeData(WOOSIM_INIT_CARD_READ.getBytes()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Send command to turn card reader off.
	 * 
	 */
	@Override
	protected void disableMSR()
	{	
		if(!_isConnected)
		{
			return;
		}
		this.writeData(WOOSIM_STOP_CARD_READ.getBytes());		
		try
		{
			Thread.sleep(this.writeSleepTime);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Loop for listening for data from the card reader
	 * 
	 * @return true if the read was successful, otherwise false		
	 */
	@Override
	protected boolean listenForData()	
	{
		try
		{		
			// Discards bytes already waiting so leftovers from an earlier message are not parsed
			// as this card.
			while(inputStream.available() > 0)
			{
				inputStream.read();
			}		
			String card = "";
			// Each pass lets getbytes poll up to 20 times at 10 ms. A null result means nothing
			// arrived, so it polls again. If stopListening ends the loop without a read, the
			// method returns true.
			while(!stopListening)
			{
				
				byte[] dataByteArray = getbytes(20);
				if(dataByteArray == null)
				{
					continue;
				}
				
				if(Transaction.DEBUG)
				{
					Log.d(this.getClass().getName(),"data = " + DeviceUtils.byteArrayToHexString(dataByteArray));
					Log.d(this.getClass().getName(),"dataAvailable");
				}
	
				// Same 0x31 marker that getbytes uses for unencrypted ASCII track frames; any
				// other value goes to the encrypted parser.
				if(dataByteArray[3] == 0x31)
				{		
					DeviceUtils.checkE2EMode(_context);
					CreditCardUtils cardUtils = new CreditCardUtils();
					String cardData = new String(dataByteArray, 0, dataByteArray.length, "ASCII");
					CreditCardUtils.TrackInfo trackData = cardUtils.ParseCard(cardData);
					
			        // When the processor needs track 2 and it is judged missing, the listener gets
			        // Track2_Missing and listening ends with false.
			        if(this.processorRequiresTrackTwo(this._context, trackData.track2Data)){
			        	_pdl.dataAvailable(null, PeripheralDeviceListener.CardDataStatus.Track2_Missing);	
			        	return false;
				    }	
					// A card with no number or no expiry date counts as a bad read.
					if(trackData.cardNumber.equals("") || trackData.expDate.equals(""))
					{
						_pdl.dataAvailable(null, PeripheralDeviceListener.CardDataStatus.Bad_Read);
						return false;
					}
					else
					{
						if(_pdl != null)
						{
							CreditCard creditObj = new CreditCard();
							creditObj.setTrack1Data(trackData.track1Data);
							creditObj.setTrack2Data(trackData.track2Data);								
							creditObj.setCardNumber(trackData.cardNumber);
							creditObj.setExpirationDate(trackData.expDate);						
							creditObj.setCardHolderName(trackData.name);
							if(Transaction.DEBUG)
							{
								Log.d(this.getClass().getName(),"CreditObj = " + creditObj.toString());
							}
							// The listener's answer becomes this method's result.
							if(_pdl.dataAvailable(creditObj, PeripheralDeviceListener.CardDataStatus.Good_Read))
							{
								return true;
							}
							else
							{
								return false;
							}
						}
						else
						{
							return false;
						}
					}			
				}	
				else // E2E format
				{	
					DeviceUtils.checkE2EMode(_context);
					CreditCardUtils cardUtils = new CreditCardUtils();
					// parseUnimagData turns the raw packet into a string, and
					// ParseBelbeRenCardRead extracts the fields, KSN and encrypted flag from it.
					String cardData = cardUtils.parseUnimagData(dataByteArray, false);	
					CreditCardUtils.TrackInfo trackData = cardUtils.ParseBelbeRenCardRead(cardData);		
					
					if(this.processorRequiresTrackTwo(this._context, trackData.track2Data)){
			        	_pdl.dataAvailable(null, PeripheralDeviceListener.CardDataStatus.Track2_Missing);	
			        	return false;
				    }	
					
					if(_pdl != null)
					{
						CreditCard creditObj = new CreditCard();
						// The KSN is stored as the E2E KSN for encrypted data and as the plain KSN
						// otherwise.
						if(trackData.encrypted)
						{
							creditObj.setE2EKSN(trackData.ksn);
						}
						else
						{
							creditObj.setKSN(trackData.ksn);
						}
						creditObj.setIsEncrypted(trackData.encrypted);
						creditObj.setE2EAlgorithm(this.getE2EAlgorithm());
						creditObj.setE2ETransactionKeyScheme(this.getE2ETransactionKeyScheme());
						creditObj.setLast4(trackData.last4);									
						creditObj.setTrack1Data(trackData.track1Data);
						creditObj.setTrack2Data(trackData.track2Data);
						creditObj.setCardNumber(trackData.cardNumber);
						creditObj.setExpirationDate(trackData.expDate);						
						creditObj.setCardHolderName(trackData.name);
						if(Transaction.DEBUG)
						{
							Log.d(this.getClass().getName(),"CreditObj = " + creditObj.toString());
						}
						if(_pdl.dataAvailable(creditObj, PeripheralDeviceListener.CardDataStatus.Good_Read))
						{
							return true;
						}
						else
						{
							return false;
						}
					}
					else
					{
						return false;
					}
				}
			}
			return true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// Any exception, parse failures included, is reported as Bad_Read and ends with false.
			_pdl.dataAvailable(null, PeripheralDeviceListener.CardDataStatus.Bad_Read);
		}
		return false;
	}

	/**
	 * Gathers available bytes until a complete frame is seen, polling every 10 ms. One timeout
	 * counter covers the whole call, counting both idle polls and waits for the rest of a frame.
	 * Returns the bytes gathered, complete or not, or null if none arrived or an exception
	 * occurred.
	 */
	private byte[] getbytes(int maxPolls)
	{
		try
		{			
			byte[] all = null;
			int timeout = 0;

			BufferedInputStream b_in = new BufferedInputStream(inputStream);
			int nAvailable;
			while(true)
			{	
				nAvailable = b_in.available();
				if((nAvailable > 0))
				{
					byte[] temp = new byte[nAvailable];
					int nread = b_in.read(temp);
					
					if(Transaction.DEBUG)
					{
						Log.d(WooSimManager.class.getName(), ByteConvert.buf2String("text print",temp));
					}
					
					if(nread > 0)
					{
						byte[] chunk = new byte[nread];
						System.arraycopy(temp, 0, chunk, 0, nread);

						all = DeviceUtils.concatByteArrays(all, chunk);

						boolean complete = false;

						if(all != null && all.length > 3)
						{
							// Example: byte 1 is 0x44 and 20 bytes are held, so remainingLength is
							// 45 - 20 = 25. It waits until 25 bytes are available and reads
							// exactly those. An unknown byte 1 leaves remainingLength at 0, and
							// the frame counts as complete at once.
							if(all[3] == 0x31) //parse unencrypted data
							{
								int remainingLength = 0;

								// Track1 only
								if(all[1] == 0x43)
								{
									remainingLength = UNENCRYPTED_TRACK1_READ_LENGTH - all.length;
								}
								// Track2 only
								else if(all[1] == 0x44)
								{
									remainingLength = UNENCRYPTED_TRACK2_READ_LENGTH - all.length;
								}
								// Track1 + Track2
								else if(all[1] == 0x45)
								{
									remainingLength = UNENCRYPTED_TRACK12_READ_LENGTH - all.length;
								}

								if(remainingLength > 0)
								{
									byte[] temp2 = new byte[remainingLength];
									boolean timedOut = false;
									while (b_in.available() < remainingLength)
									{
										timedOut = false;
										timeout++;
										
										if(timeout > maxPolls)
										{
											///not enough data available to read
											timedOut = true;
											break;
										}
										Thread.sleep(10);
									}

									// On timeout or a short read, the partial frame is returned as
									// is.
									if(timedOut)
									{
										return all;
									}

									int size = b_in.read(temp2);

									if(size != temp2.length)
									{
										return all;
									}

									all = DeviceUtils.concatByteArrays(all, temp2);									
								}							
								
								complete = true;
							}
							else //parse encrypted data
							{
								// payload length is encoded as hex digits in bytes 2 and 1
								byte[] lengthArray = {all[2], all[1]};
								// Example: byte 2 is '0' and byte 1 is 'A', giving "0A" = 10, so
								// the frame is complete at 16 bytes. Otherwise the outer loop
								// keeps reading. Non-hex digits throw, which makes getbytes return
								// null.
								int length = Integer.parseInt(DeviceUtils.byteArrayToString(lengthArray), 16);
								if(length == (all.length - 6))
								{
									complete = true;
								}
							}
						}

						if(complete)
						{
							break;
						}
					}
				}
				else
				{
					// Idle poll: once more than maxPolls polls have passed, it stops and returns
					// what it has.
					timeout++;
					if(timeout > maxPolls)
					{
						break;
					}
					Thread.sleep(10);
				}
			}
			if( all != null && all.length > 0)
			{
				return all;
			}
		}
		catch (Exception ex)
		{
			if(Transaction.DEBUG)
			{
				System.out.println("ex in getbytes()=" + ex.toString());
			}
			ex.printStackTrace();

			return null;
		}
		return null;
	}

	/**
	 * Sends a text string to the printer
	 * 
	 * @param text the text for printing
	 */
	@Override
	public void print(String text)
	{
		if(!_isConnected)
		{
			return;
		}
		
		try
		{
			Log.d(this.getClass().getName(), "printing...");	
			// ESC S is sent only when an earlier call left the printer in page mode.
			if(isInPageMode)
			{
				//Switch to standard mode
		        byte[] switchToStandardMode = { 0x1B, 0x53 }; // ESC S
		        this.writeData(switchToStandardMode);
		        isInPageMode = false;
		        Thread.sleep(writeSleepTime);
	        }
			
			this.writeData(text.getBytes());
			Thread.sleep(writeSleepTime);
	        
	    }
		catch(Exception ex)
		{			
			ex.printStackTrace();
		}
	}
	
	/**
	 * Send a bitmap graphic to the printer.
	 * 
	 * @param bitmapData the data for the bitmap file.
	 * @param bitmapWidth the width of the bitmap
	 * @param bitmapHeight the height of the bitmap
	 */
	@Override
	public void printGraphic(byte[] bitmapData, int bitmapWidth, int bitmapHeight)
	{
		if(!isConnected())
		{
			return;
		}
		int count = 0;
		int nLogoOffset = 0;
		// bitmapWidth is bytes per row (the dot width is bitmapWidth * 8). Example: width 25 gives
		// 40 rows and 1000 bytes per slice.
		int nSliceSize = (loopSize / bitmapWidth);
		byte[] logoBytes = new byte[nSliceSize * bitmapWidth];
		int leftOffset;
		int pageHeight;
		
		//Switch to page mode and set page size.
		if (bitmapWidth < 25)
		{
			leftOffset = ((PRINTABLE_WIDTH_IN_PIXELS - (bitmapWidth * 8)) / 2) - MARGIN_WIDTH_IN_PIXELS;
		}
		else
		{
			leftOffset = 0;
		}
		// Rounds the height up to a multiple of 8 and adds 8. Example: 100 becomes 100 + 4 + 8 =
		// 112.
		pageHeight = bitmapHeight + ((8 - (bitmapHeight % 8)) % 8) + 8;
		this.modifyPageLayout(leftOffset, 0, PRINTABLE_WIDTH_IN_PIXELS, pageHeight);
		
		try
		{
			Thread.sleep(writeSleepTime);
		}
		catch (InterruptedException e1)
		{
			e1.printStackTrace();
		}
		
		// Full slices are sent only while data remains beyond them, so the last slice always goes
		// after the loop. Example: with 2500 bytes and 1000-byte slices, two slices go here and
		// end is 500. With exactly 2000 bytes, one goes here and end is 1000.
		while ((((count) + 1) * nSliceSize * bitmapWidth) < bitmapData.length)
		{
			System.arraycopy(bitmapData, count * nSliceSize * bitmapWidth,
					logoBytes, 0, nSliceSize * bitmapWidth);
		
			byte nL_WIDTH = (byte) bitmapWidth;
			byte nL_YIN = (byte) nSliceSize;
			byte nH_YIN = 0;
			int nYIN = nL_YIN + (nH_YIN * 256);
			// Header ESC X '4', then the width and the row count, then the slice bytes. The high
			// byte of the row count is 0, so only the low byte is sent.
			byte[] im_m5 = { 0x1B, 0x58, (byte) '4', nL_WIDTH,
					(byte) nYIN };
			byte[] b = new byte[im_m5.length + logoBytes.length];
			System.arraycopy(im_m5, 0, b, 0, im_m5.length);
			System.arraycopy(logoBytes, 0, b, im_m5.length, logoBytes.length);
			try 
			{
				this.writeData(b, 0, b.length);
				Thread.sleep(writeSleepTime*2);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			count++;

		}
		int end = (bitmapData.length - count * nSliceSize * bitmapWidth);
		System.err.println("end = " + end);
		System.arraycopy(bitmapData, count * nSliceSize * bitmapWidth,
				logoBytes, nLogoOffset, end);
		
		byte nL_WIDTH = (byte) bitmapWidth;
		// Rows in the last slice, derived from the leftover byte count.
		byte nL_YIN = (byte) (end / bitmapWidth);
		byte nH_YIN = 0;
		int nYIN = nL_YIN + (nH_YIN * 256);
		byte[] im_m5 = { 0x1B, 0x58, (byte) '4', nL_WIDTH, (byte) nYIN };
		byte[] b = new byte[im_m5.length + end];
		System.arraycopy(im_m5, 0, b, 0, im_m5.length);
		System.arraycopy(logoBytes, 0, b, im_m5.length, end);
		try 
		{
			this.writeData(b, 0, b.length);			
			Thread.sleep(writeSleepTime);
			
		}
		catch (Exception e)
		{			
			e.printStackTrace();
		}
		
		try
		{
			String end_of_line = "";
	        this.writeData(end_of_line.getBytes(), 0, end_of_line.getBytes().length);
	        Thread.sleep(writeSleepTime);
	        
	        //Switch to standard mode
	        byte[] switchToStandardMode = { 0x1B, 0x40 }; // ESC @
	        // isInPageMode stays true here, so the next print call still sends ESC S.
	        this.writeData(switchToStandardMode, 0, 2);
	        Thread.sleep(writeSleepTime);
	    }
		catch(Exception ex)
		{			
			ex.printStackTrace();
		}
	}
	
	// This method switches the printer from its automatic text mode to its page mode
	// Page mode gives more control and is used for printing images
	private void modifyPageLayout(int start_point_x, int start_point_y, int printable_width, int page_height)
	{
		// start_X and start_Y should not be negative
		if(start_point_x < 0)
		{
			start_point_x = 0;
		}
		
		if(start_point_y < 0)
		{
			start_point_y = 0;
		}
		        
        // ESC W followed by x, y, width and height, each as a low byte then a high byte. Example:
        // 405 is sent as 149, 1.
        byte[] setPageSize = new byte[]{ 0x1B, 0x57 , (byte)(start_point_x % 256), (byte)(start_point_x / 256),
        		(byte)(start_point_y % 256), (byte)(start_point_y / 256), (byte)(printable_width % 256), 
        		(byte)(printable_width / 256), (byte)(page_height % 256), (byte)(page_height / 256)};
		
		try
		{
			// Switch to page mode
	        byte[] switchToPageMode = { 0x1B, 0x4C }; // ESC L
	        this.writeData(switchToPageMode);
	        Thread.sleep(writeSleepTime);
	        
	        this.writeData(setPageSize);	
	        Thread.sleep(writeSleepTime);
	    }
		catch(Exception ex)
		{			
			ex.printStackTrace();
		}
		
		// Set even if the writes above threw.
		this.isInPageMode = true;
	}
	
	@Override
	public boolean isPrinterCapable()
	{
		return true;
	}

	@Override
	public boolean isMsrCapable()
	{
		return true;
	}

	@Override
	public boolean isTaxiMeterCapable()
	{
		return false;
	}

	@Override
	public int getDeviceIndex()
	{		
		// Identifies this device type through the inherited constant.
		return WOOSIM_PORTi_SC30;
	}

	@Override
	public int getCharsPerLine()
	{		
		return this.WOOSIM_MAX_CHARS_PER_LINE;
	}	
}
