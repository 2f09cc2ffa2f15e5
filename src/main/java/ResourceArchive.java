/*
 * Loads a packed resource archive and hands out its entries by name as images, decoded text, raw
 * bytes or streams. The constructor reads a 12-byte header, parses an index of size-and-name
 * records into parallel name, size and offset arrays, and, when loadData is true, reads the rest
 * into one data block. The getters resolve a name through indexOf and then read that block, so
 * they need an archive built with loadData true; getDecompressed runs the LZSS decoder on entries
 * that begin with SIGNATURE_PLAIN.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourceArchive
{
	static ResourceArchive instance = null;
	private byte				entryNames[][];
	private short				entrySizes[];
	public int				entryOffsets[];
	private byte				data[];
	private int				dataSize;
	private int				entryCount;
	private int				totalSize;
	private static final int	HEADER_SIZE			= 12;
	public static final byte	SIGNATURE_PLAIN[]	= { 0x0A, 0x0B, 0x0C, 0x21 };
	public static final byte	SIGNATURE_COMPRESSED[]	= { 0x0A, 0x0B, 0x0C, 0x2E };

	public static void reset()
	{
	}

	public ResourceArchive( String resourceName, boolean loadData )
	{
		try
		{
			String path = "o";
			InputStream is = path.getClass().getResourceAsStream( resourceName );
			DataInputStream in = new DataInputStream( is );

			byte header[] = new byte[ 4 ];

			// Three big-endian ints come in order: total archive size, index length in bytes, and
			// entry count.
			in.readFully( header );
			totalSize = readInt( header );
	
			in.readFully( header );
			dataSize = readInt( header );
	
			in.readFully( header );
			entryCount = readInt( header );

			byte indexData[] = new byte[ dataSize ];
			in.readFully( indexData );

			entryNames = new byte[ entryCount ][];
			entryOffsets = new int[ entryCount ];
			entrySizes = new short[ entryCount ];
	
			int entryStart = 0;
			int entryIndex = 0;
			int offset = 0;
			int pos = 0;
			int j = 0;

			// Index lines: 4-byte size followed by the entry name, separated by CR
			for( pos = 0; pos <= indexData.length; pos++ )
			{
				if( pos == indexData.length || indexData[ pos ] == 0x0D )
				{
					if( pos - entryStart - 4 > 0 )
					{
						entrySizes[ entryIndex ] = (short) ( indexData[ entryStart ] << 24 | indexData[ entryStart + 1 ] << 16 | indexData[ entryStart + 2 ] << 8 | indexData[ entryStart + 3 ] & 0xFF );

						// Offsets accumulate: sizes 100 and 40 give offsets 0 and 100, and the
						// next entry starts at 140.
						entryOffsets[ entryIndex ] = offset;
						offset += entrySizes[ entryIndex ];

						int nameLength = pos - entryStart - 4;

						entryNames[ entryIndex ] = new byte[ nameLength ];
						for( j = 0; j < nameLength; j++ )
						{
							entryNames[ entryIndex ][ j ] = indexData[ entryStart + 4 + j ];
						}

						entryStart = pos + 1;
	
						entryIndex++;
					}
				}
			}
			
			if( loadData )
			{
				// The data block is what follows header and index: e.g. totalSize 5000 and
				// dataSize 300 leave 5000 - 300 - 12 = 4688 bytes.
				data = new byte[ totalSize - dataSize - HEADER_SIZE ];
				in.readFully( data );
	
			}
			is.close();
			System.gc();
		} catch( IOException e ) {}
	}

	private int readInt( byte[] bytes )
	{
		return ( bytes[ 0 ] & 0xFF ) << 24 | ( bytes[ 1 ] & 0xFF ) << 16 | ( bytes[ 2 ] & 0xFF ) << 8 | bytes[ 3 ] & 0xFF;
	}

	public Image getImage( String name )
	{
		int index = indexOf( name );
		if( index == -1 )
		{
			return null;
		}

		// Returns null when the name is absent or the bytes cannot be turned into an image.
		Image image = null;
		try
		{
			image = Image.createImage( data, entryOffsets[ index ], entrySizes[ index ] );
		} catch( Exception e ) {}

		return image;
	}

	public String getString( String name )
	{
		int index = indexOf( name );
		int offset = entryOffsets[ index ];
		int size = entrySizes[ index ];
		char chars[] = new char[ size * 2 ];
		int pos = 0;
		int count = 0;
		char ch = 0;
		// Decode UTF-8 encoded text
		while( pos < size )
		{
			// A lead byte with the top bit set starts a multi-byte sequence: with 0x20 also set it
			// takes three bytes (4 + 6 + 6 bits, so E2 82 AC gives 0x20AC), otherwise two bytes (5
			// + 6 bits).
			if( ( data[ pos + offset ] & 0x80 ) != 0 )
			{
				if( ( data[ pos + offset ] & 0x20 ) != 0 )
				{
					char value = (char)( ( data[ pos + offset ] & 0xF ) << 12 );

					value += (char)( ( data[ 1 + pos + offset ] & 0x3F ) << 6 );
					value += (char)( data[ 2 + pos + offset ] & 0x3F );
					ch = value;
					pos += 3;
				}
				else
				{
					ch = (char)( ( data[ pos + offset ] & 0x1F ) << 6 );
					ch += (char)( data[ 1 + pos + offset ] & 0x3F );
					pos += 2;
				}
			}
			else
			{
				ch = (char)data[ pos + offset ];
				pos++;
			}
			chars[ count++ ] = ch;
		}
		// The first decoded character is left out of the returned string.
		return new String( chars, 1, count - 1 );
	}

	public byte[] getDecompressed( String name )
	{
		int index = indexOf( name );
		byte bytes[] = new byte[ entrySizes[ index ] ];
		System.arraycopy( data, entryOffsets[ index ], bytes, 0, bytes.length );

		int format = 0;
		ByteArrayInputStream in = new ByteArrayInputStream( bytes );
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			byte signature[] = new byte[ 4 ];
			in.read( signature );
			for( int i = 2; i >= 0; i-- )
			{
				if( signature[ i ] != SIGNATURE_PLAIN[ i ] )
				{
					format = 1;
				}
			}

			// After the first three bytes are checked, the fourth picks format 2 for
			// SIGNATURE_COMPRESSED and format 1 for anything else; any earlier mismatch already
			// set format 1.
			if( format == 0 && signature[ 3 ] != SIGNATURE_PLAIN[ 3 ] )
			{
				if( signature[ 3 ] == SIGNATURE_COMPRESSED[ 3 ] )
				{
					format = 2;
				}
				else
				{
					format = 1;
				}
			}

			// Only format 0 is decoded, reading from just after the four signature bytes; every
			// other format returns the copied bytes unchanged, signature included.
			if( format == 0 )
			{
				decompress( in, out, 0, 1 );
				bytes = out.toByteArray();
			}
		} catch( Exception e ) {}

		return bytes;
	}

	public int indexOf( String name )
	{

		if( name == null )
		{
			return -1;
		}

		byte nameBytes[] = name.getBytes();
		for( int i = 0; i < entryOffsets.length; i++ )
		{
			if( nameMatches( i, nameBytes ) )
			{
				return i;
			}
		}
		System.out.println( name + " not found" );
		return -1;
	}

	private boolean nameMatches( final int index, final byte[] bytes )
	{
		// The first byte of the requested name is skipped, so "/logo.png" matches an entry stored
		// as "logo.png".
		if( entryNames[ index ].length != bytes.length - 1 )
		{
			return false;
		}
		for( int i = 1; i < bytes.length; i++ )
		{
			if( entryNames[ index ][ i - 1 ] != bytes[ i ] )
			{
				return false;
			}
		}
		return true;
	}

	private boolean pathMatches( int index, String path )
	{
		String entryPath = "";
		try
		{
			entryPath = new String( entryNames[ index ], "ISO_8859_1" );
			entryPath = ( "/" + entryPath );
		} catch( Exception e ) {}

		if( entryPath.compareTo( path ) != 0 )
		{
			return false;
		}
		return true;
	}

	// LZSS decoder with a 4096-byte ring buffer
	public final int decompress( ByteArrayInputStream in, ByteArrayOutputStream out, int written, int mode )
	{
		int windowSize = 4096;
		int maxMatch = 18;
		int threshold = 2;
		int state = 0;
		int flags = 0;
		int writePos = 0;
		int matchCount = 0;
		int matchLength = 0;
		int matchPos = 0;
		byte buffer[] = new byte[ windowSize + maxMatch - 1 ];
		int produced = 0;
		if( state == 0 )
		{
			// Writing starts 18 bytes before the end of the 4096-byte window, and the buffer
			// starts zeroed, so early back-references into unwritten space yield zero bytes.
			writePos = windowSize - maxMatch;
			flags = 0;
		}
		       
	    while (true)
		{                              
			int value;
			if( state != 2 || matchCount > matchLength )
			{
				// Each flag byte is stored with 0xFF00 above it; after eight shifts bit 8 is clear
				// and the next flag byte is read.
				flags >>>= 1;
				if( ( flags & 0x100 ) == 0 )
				{                                                
					if( ( value = in.read() ) == -1 )
					{   
						break;
					}

					flags = value | 0xFF00;
				}

				if( ( flags & 1 ) == 1 )
				{                         
					if( ( value = in.read() ) == -1 )
						break;

					buffer[ writePos++ ] = (byte)value;
					writePos &= windowSize - 1;  
					out.write( (byte)value );
					written++;
					produced++;
					state = 1;
				}
				else
				{
					int high;
					if( ( value = in.read() ) == -1 || ( high = in.read() ) == -1 )
						break;

					// Two bytes give a 12-bit window position and a length nibble; e.g. 12 35
					// gives position 0x312 and matchLength 7, and the copy branch runs while
					// matchCount <= matchLength, so 8 bytes are copied.
					matchPos = value | ( high & 0xF0 ) << 4;
					matchLength = ( high & 0xF ) + threshold;
					matchCount = 0;
					state = 2;
				}
			}
			else
			{
				byte copied = buffer[ matchPos + matchCount & windowSize - 1 ];
				buffer[ writePos++ ] = copied;
				out.write( copied );
				written++;
				writePos &= windowSize - 1;
				matchCount++;
				produced++;
			}
		}

		// Returns the number of bytes written to out, or -1 if the input ended before any output.
		if( produced == 0 )
		{
			return -1;
		}

		return produced;
	}

	public InputStream getStream( String name )
	{
		int index = indexOf( name );
		if( index == -1 )
			return null;

		byte bytes[] = getDecompressed( name );

		return new ByteArrayInputStream( bytes );
	}
}
