/*
 * Drives a Bluetooth peripheral that combines a card reader and a printer, using a byte stream
 * framed by a start byte of -64 and an end byte of -63. Every exchange reads whole frames through
 * getbytes and branches on the type byte at index 1. Each printed frame, text or graphic, runs one
 * handshake: drain a pending frame, send ENQ until acknowledged, send the data frame until
 * accepted, then send EOT, abandoning the job at the first failing step. enableMSR does the ENQ
 * handshake and sends an "H" frame, after which listenForData waits for a card frame, parses it
 * and reports one result to the listener.
 */
package com.belberen.sdk.peripherals;

import android.content.Context;

import com.belberen.sdk.CreditCard;

class BlueBambooP25Manager extends PeripheralDevice{
	
    public static final int PRINTABLE_WIDTH_IN_PIXELS = 405;
    public static final int MARGIN_WIDTH_IN_PIXELS = 20;
    /**
     * Upper bound on the image bytes carried per printed frame; printGraphic fits as many whole
     * rows of the given width as this allows.
     */
    public static final int loopSize = 1800;
	
	public BlueBambooP25Manager(Context context, String _deviceAddress, PeripheralDeviceListener _pdl, boolean _verbose, int _type){
		this._deviceAddress = _deviceAddress;
		this._verbose = _verbose;
		this._pdl = _pdl;
		this._type = _type;
		this._context = context;
	}

	/**
	 * Enables the card reader.
	 */
	@Override 
	protected synchronized boolean enableMSR(){
    	// This method and print are both synchronized on the instance, so an enable request cannot
    	// interleave with a print handshake.
    	if (this._isConnected){
			//the result of the handshake is not checked here
			sendENQ();
			
			try {
				// An "H" frame with declared length 2 carrying two spaces; a true result means
				// only that the write succeeded, not that the device answered.
				byte[] senddata = Transfer.createSendData(null, "H", 2, "  ", -1);
	             
				if (writeData(senddata)){
	        		return true;
	        	}
				
			} catch (Exception ex){
				ex.printStackTrace();
			}

    	}
    	return false;
    	
    }
	
	/**
	 * Function to handle data coming from the peripheral.
	 */
	@Override
	protected boolean listenForData(){
		try {
			
			// Stale bytes are discarded so that the first frame read belongs to the next swipe.
			while (inputStream.available() > 0){
				//keep reading if there's still data already in the buffers.
				inputStream.read();
			}

			// The loop also ends when DeviceUtils holds no peripherals, and that normal exit
			// returns true without notifying the listener. A null frame means getbytes timed out
			// after about 50 idle 10 ms polls, so the loop simply polls again, and frames of any
			// type other than 72 or 21 are ignored.
			while (!stopListening && DeviceUtils.peripheralDevices.size() != 0){
				
				byte[] buf = getbytes(50);
				
				if (buf != null){
					if (buf[1] == 72) {
						//card data frame
						String ret = Transfer.parseData(buf);
						// A null or blank parse result ends listening with false and no listener
						// callback.
						if (ret != null && ret.trim().length() != 0) {

				        	DeviceUtils.checkE2EMode(_context);
							
				        	CreditCardUtils ccu = new CreditCardUtils();
				        	CreditCardUtils.TrackInfo ti = ccu.ParseCard(ret);
				        	
				        	// Track2_Missing ends the swipe, as Bad_Read does.
				        	if (this.processorRequiresTrackTwo(_context, ti.track2Data)){
								_pdl.dataAvailable(null, PeripheralDeviceListener.CardDataStatus.Track2_Missing);
								return false;
							}
							
							// A card number and an expiry date are the minimum for a usable read,
							// so either one empty gives Bad_Read.
							if (ti.cardNumber.equals("") || ti.expDate.equals("")){
								_pdl.dataAvailable(null, PeripheralDeviceListener.CardDataStatus.Bad_Read);
								return false;
							} else {
								//at least we got the card number and expiration date...
								if (_pdl != null){
									CreditCard cc = new CreditCard();
									
									cc.setTrack1Data(ti.track1Data);
									cc.setTrack2Data(ti.track2Data);
									cc.setCardNumber(ti.cardNumber);
									cc.setExpirationDate(ti.expDate);
									cc.setCardHolderName(ti.name);
									
									// The listener's answer becomes the result of listenForData.
									if (_pdl.dataAvailable(cc, PeripheralDeviceListener.CardDataStatus.Good_Read)){
										return true;
									}
									return false;
								} else {
									return false;
								}
							}
				        }
						else {
				            return false;
				        }
					} 
					else if (buf[1] == 21) {
			            //NAK from the device
			            return false;
			        }
					
				}	
				
			}
			
			return true;
		
		} catch (Exception ex){
			ex.printStackTrace();
		}
		
		//this only occurs if there was an error, so report a bad read
		_pdl.dataAvailable(null, PeripheralDeviceListener.CardDataStatus.Bad_Read);
		return false;
	}

	/**
	 * Disables the card reader.
	 */
	@Override
	protected void disableMSR() {
		
	}
	

	/**
	 * Reads one frame: bytes before the -64 start marker are dropped, then bytes are collected up
	 * to and including the -63 end marker, so the result begins with the start marker and index 1
	 * holds the frame type. timeout counts 10 ms sleeps while no byte is available, and the count
	 * restarts once a start marker arrives, so getbytes(200) waits roughly two seconds of silence.
	 * Returns null on timeout, on a frame longer than 256 bytes, or on an exception.
	 */
	private byte[] getbytes(int timeout){
		try {
			byte[] rev = new byte[256];
			int pos = 0;
			int counter = 0;
			while (true){
				if (inputStream.available() > 0){
					byte c = (byte)inputStream.read();
					
					//wait for the start of a frame
					if (c == -64) {
						rev[pos++] = c;
						counter = 0;
						
						while (true){
							if (inputStream.available() > 0){
								c = (byte)inputStream.read();
								if (c != -1){
									if (pos >= rev.length){
										return null;
									}
									rev[pos++] = c;
									if (c != -63) {
										continue;
									}
								}
								
								//end of frame reached
								if (pos > 0){
									byte[] r = new byte[pos];
									System.arraycopy(rev, 0, r, 0, pos);
									return r;
								}
								else{
									return null;
								}
							}
							else{
								counter++;
								if (counter > timeout){
									return null;
								}
								else{
									try{
										Thread.sleep(10);
									}
									catch (Exception ex){
										
									}
								}
							}
						}
					}
				}
				else{
					counter++;
					if (counter > timeout){
						return null;
					}
					else{
						try{
							Thread.sleep(10);
						}
						catch (Exception ex){
							
						}
					}
				}
				
			}
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
		
		return null;
	}
	
    
    /**
     * Sends ENQ and waits for a frame of type 6, resending ENQ after any other reply; a read that
     * times out ends the attempt with false.
     */
    private boolean sendENQ(){
        	writeData(Frame.FRAME_ENQ_COMMAND);
            
            byte[] buf = getbytes(200);
            if (buf == null) {
                return false;
            }
            while (true) {
                if (buf[1] == 6) {
                    return true;
                }
                else {
                    //enq but not ACK, retry
                	writeData(Frame.FRAME_ENQ_COMMAND);
                    buf = getbytes(200);
                    if (buf == null) {
                        return false;
                    }
                }
            }
    }
    
    /**
     * Sends EOT once, then reads frames until one has type 3, skipping other replies without
     * resending; each read allows 2000 idle polls, about 20 seconds of silence.
     */
    private boolean sendEOT() {
    		writeData(Frame.FRAME_EOT_COMMAND);
    		
    		byte[] buf = getbytes(2000);
    	
    	if (buf == null) {
            return false;
        }
        
        while (true) {
            if (buf[1] == 3) {//0x03
                return true;
            }
            else {
                //eot but not 3, retry
                	buf = getbytes(2000);
                if (buf == null) {
                    return false;
                }
            }
        }
    }
    
    /**
     * Writes the frame and reads the replies: type 4 means accepted, type 21 writes the same frame
     * again, and any other type is skipped; a timeout returns false.
     */
    private boolean sendData(byte[] senddata) {
            writeData(senddata, 0, senddata.length);
            
            byte[] buf = getbytes(200);
            if (buf == null) {
                return false;
            }
            while (true) {
                if (buf[1] == 4) {
                    return true;
                }
                else if (buf[1] == 21) {
                	//NAK, send the data again
                	writeData(senddata, 0, senddata.length);
                }
                
                buf = getbytes(200);
                if (buf == null) {
                    return false;
                }
            }
    }

    @Override
    public synchronized void print(String s) {
    	if (_isConnected == false){
    		return;
    	}
        
        try
        {
        	{
        		// The frame is built before the handshake, and the getbytes call below discards
        		// one pending frame or waits out its timeout if none arrives.
        		byte[] senddata = Transfer.createSendData(null, "D", s.length(), s, -1);
        		
            	//clear any pending data from the device
            	getbytes(200);
                
                // The three steps must run in this order, and a failure silently skips the steps
                // after it.
                if (sendENQ() == false){
            		return;
            	}
                
                if (sendData(senddata) == false){
                	return;
            	}
                
                if (this.sendEOT() == false){
                	return;
                }
        	}
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public void printGraphic(byte[] bytes, int width, int height)
    {
    	if(!this.isConnected()){
    		return;
    	}
    	int index = 0;
    	// Each frame carries whole rows. With width 48, rowsPerFrame is 1800/48 = 37 and a frame
    	// holds 1776 bytes. For 4800 bytes the loop sends frames at offsets 0 and 1776 and leaves
    	// 1248 bytes, 26 rows, for the final send. A length that is an exact multiple of the frame
    	// size leaves one full frame for that final send.
    	int rowsPerFrame = loopSize/width;
    	byte[] frameBytes = new byte[width * (rowsPerFrame)];
    	for(index = 0; ((index + 1) * rowsPerFrame * width) < bytes.length; index++){
    		System.arraycopy(bytes, index * rowsPerFrame * width, frameBytes, 0, rowsPerFrame * width);
    		try {
    			byte[] senddata = null;
    			
    	        // The five-byte header passed to createSendData ends with the row width and this
    	        // frame's row count, each cast to a single byte.
    	        byte[] t25graphichead = new byte[5];
    	        t25graphichead[0] = 0x1b;
    	        t25graphichead[1] = 0x58;
    	        t25graphichead[2] = (byte)0x31;
    	        t25graphichead[3] = (byte)width;
    	        t25graphichead[4] = (byte)rowsPerFrame;
    	        
    	        senddata = Transfer.createSendData(t25graphichead, "D", frameBytes.length, new String(frameBytes, 0, frameBytes.length, "ISO-8859-1"), 2);
    				
    				//clear any pending data from the device
    				getbytes(200);
                    if (sendENQ() == false){
                		return;
                	}
                    if (sendData(senddata) == false){
                		return;
                	}
                    if (sendEOT() == false){
                    	return;
                    }
            } catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	
    	// At least one block of rows is left after the loop, and it is always sent as a final
    	// frame with its own row count.
    	int remainder = bytes.length - (rowsPerFrame * index * width);
    	
    	System.arraycopy(bytes, index * rowsPerFrame * width, frameBytes, 0, remainder);
    	byte[] senddata = null;
		
        byte[] t25graphichead = new byte[5];
        t25graphichead[0] = 0x1b;
        t25graphichead[1] = 0x58;
        t25graphichead[2] = (byte)0x31;
        t25graphichead[3] = (byte)width;
        t25graphichead[4] = (byte)(remainder/width);
        
        try {
        senddata = Transfer.createSendData(t25graphichead, "D", remainder, new String(frameBytes, 0, remainder, "ISO-8859-1"), 2);
			
			//clear any pending data from the device
			getbytes(200);
            if (sendENQ() == false){
        		return;
        	}
            if (sendData(senddata) == false){
        		return;
        	}
            if (sendEOT() == false){
            	return;
            }
            
        } catch (Exception e) {
			e.printStackTrace();
		}
        
    }

	/**
	 * Returns the device's index in InternalNames
	 * @return the device index
	 */
	@Override
	public int getDeviceIndex(){
		return BLUEBAMBOO_P25M;
	}
	
	

	/**
	 * Returns true if this peripheral device supports an MSR.
	 * @return true/false
	 */
	@Override
	public boolean isMsrCapable() {
		return true;
	}
	
	/**
	 * Returns true if this peripheral device supports a printer.
	 * @return true/false
	 */
	@Override
	public boolean isPrinterCapable() {
		return true;
	}
	
	@Override
	public boolean isTaxiMeterCapable(){
		return false;
	}

    @Override
    public int getCharsPerLine(){
    	return BlueBambooP25Manager.BLUE_BAMBOO_MAX_CHARS_PER_LINE;
    }
    
    public static final int BLUE_BAMBOO_MAX_CHARS_PER_LINE = 24;

}// end class
