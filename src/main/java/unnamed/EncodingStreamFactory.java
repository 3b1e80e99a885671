package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.ref.SoftReference;

/**
 * Factory for parsers and generators working on byte streams.
 */
public final class EncodingStreamFactory
{

	/**
	 * Bit field of {@link ParserFeature}s that are enabled by default.
	 */
	private static int defaultParserFeatures = ParserFeature.collectDefaults();

	/**
	 * Bit field of {@link GeneratorFeature}s that are enabled by default.
	 */
	private static int defaultGeneratorFeatures = GeneratorFeature
			.collectDefaults();

	/**
	 * Object that manages access to transient, reusable parsing buffers.
	 */
	private static ThreadLocal<SoftReference<BufferRecycler>> recyclerCache = new ThreadLocal<SoftReference<BufferRecycler>>();

	private UpdateStrategy inputDecorator = null;

	/**
	 * Sets of features enabled for parsers
	 */
	private int parserFeatures;

	/**
	 * Sets of features enabled for generators
	 */
	private int generatorFeatures;

	/**
	 * Root symbol table for parsers reading characters.
	 */
	private SymbolTablePool symbolTables;

	/**
	 * Root name table for parsers reading UTF-8 bytes directly.
	 */
	private CanonicalNameTable canonicalNames;

	public EncodingStreamFactory()
	{
		this((byte) 0);
	}

	/**
	 * Each factory starts from the static default features and owns its own root symbol and name
	 * tables.
	 */
	private EncodingStreamFactory(byte unused)
	{
		parserFeatures = EncodingStreamFactory.defaultParserFeatures;
		generatorFeatures = EncodingStreamFactory.defaultGeneratorFeatures;

		symbolTables = SymbolTablePool.create();
		canonicalNames = new CanonicalNameTable();
		inputDecorator = null;
	}

	/**
	 * Method for constructing a parser instance to parse
	 * the contents 
	 * 
	 * @param in
	 *            InputStream to use for reading content to parse
	 * 
	 * @throws IOException
	 *             if reading the stream fails
	 */
	public final JsonReader createParser(InputStream in)
			throws IOException
	{
		final IOContext ctxt = newIoContext(in);

		final InputBootstrapper reader = new InputBootstrapper(ctxt, in);
		final int features = parserFeatures;
		CanonicalNameTable rootByteSymbols = this.canonicalNames;
		SymbolTablePool rootCharSymbols = this.symbolTables;
		final boolean canonicalize = ParserFeature.CANONICALIZE_FIELD_NAMES
				.enabledIn(features);
		final boolean intern = ParserFeature.INTERN_FIELD_NAMES
				.enabledIn(features);

		// Detect the encoding from a byte order mark or from where the zero bytes are
		boolean detected = false;
		// Fewer than four bytes falls through to a two-byte UTF-16 check.
		if (reader.ensureLoaded(4))
		{
			// The first four bytes as one big-endian int; shifting the first byte by 24 discards
			// its sign extension.
			int quad = reader.buffer[reader.inputPtr] << 24
					| (reader.buffer[reader.inputPtr + 1] & 0xFF) << 16
					| (reader.buffer[reader.inputPtr + 2] & 0xFF) << 8
					| reader.buffer[reader.inputPtr + 3] & 0xFF;
			boolean hasBom;
			switch (quad)
			{
			// UCS-4 marks in the 2143 and 3412 byte orders are reported as unsupported.
			case 0x0000FFFE:
				InputBootstrapper.reportUnsupportedUcs4("2143");
			case 0xFEFF0000:
				InputBootstrapper.reportUnsupportedUcs4("3412");
			// Case order does not matter: the UTF-32 marks below match before this default.
			// Two-byte FEFF/FFFE marks mean UTF-16, EF BB BF means UTF-8; the mark is skipped.
			default:
			{
				int high = quad >>> 16;
				if (high == 0xFEFF)
				{
					reader.inputPtr += 2;
					reader.bytesPerChar = 2;
					reader.bigEndian = true;
					hasBom = true;
				}
				else if (high == 0xFFFE)
				{
					reader.inputPtr += 2;
					reader.bytesPerChar = 2;
					reader.bigEndian = false;
					hasBom = true;
				}
				else if (quad >>> 8 == 0xEFBBBF)
				{
					reader.inputPtr += 3;
					reader.bytesPerChar = 1;
					reader.bigEndian = true;
					hasBom = true;
				}
				else
				{
					hasBom = false;
				}
				break;
			}
			case 0xFFFE0000:
				reader.inputPtr += 4;
				reader.bytesPerChar = 4;
				reader.bigEndian = false;
				hasBom = true;
				break;
			case 0x0000FEFF:
				reader.bigEndian = true;
				reader.inputPtr += 4;
				reader.bytesPerChar = 4;
				hasBom = true;
				break;
			}
			if (hasBom)
			{
				detected = true;
			}
			else
			{
				// Without a mark, the zero bytes around one ASCII character show the layout: 00 00
				// 00 xx is UTF-32 BE, xx 00 00 00 is UTF-32 LE, and a lone byte in second or third
				// place is an unsupported UCS-4 order.
				boolean hasUcs4Pattern;
				if (quad >> 8 == 0)
				{
					reader.bigEndian = true;
					reader.bytesPerChar = 4;
					hasUcs4Pattern = true;
				}
				else if ((quad & 0x00FFFFFF) == 0)
				{
					reader.bigEndian = false;
					reader.bytesPerChar = 4;
					hasUcs4Pattern = true;
				}
				else if ((quad & ~0x00FF0000) == 0)
				{
					InputBootstrapper.reportUnsupportedUcs4("3412");
					reader.bytesPerChar = 4;
					hasUcs4Pattern = true;
				}
				else if ((quad & ~0x0000FF00) != 0)
				{
					hasUcs4Pattern = false;
				}
				else
				{
					InputBootstrapper.reportUnsupportedUcs4("2143");
					reader.bytesPerChar = 4;
					hasUcs4Pattern = true;
				}
				if (hasUcs4Pattern)
				{
					detected = true;
				}
				else if (reader.checkUtf16(quad >>> 16))
				{
					// Otherwise the first two bytes decide whether the input is UTF-16.
					detected = true;
				}
			}
		}
		else if (reader.ensureLoaded(2)
				&& reader.checkUtf16((reader.buffer[reader.inputPtr] & 0xFF) << 8
						| reader.buffer[reader.inputPtr + 1] & 0xFF))
		{
			detected = true;
		}
		CharsetName encoding;
		// Anything undetected is read as UTF-8.
		if (!detected)
		{
			encoding = CharsetName.UTF8;
		}
		else
		{
			switch (reader.bytesPerChar)
			{
			case 1:
				encoding = CharsetName.UTF8;
				break;
			case 2:
				encoding = reader.bigEndian ? CharsetName.UTF16_BE : CharsetName.UTF16_LE;
				break;
			case 4:
				encoding = reader.bigEndian ? CharsetName.UTF32_BE : CharsetName.UTF32_LE;
				break;
			default:
				throw new RuntimeException("Internal error");
			}
		}
		reader.ioContext.encoding = encoding;

		// Canonicalized UTF-8 is parsed straight from the byte buffer, skipping character
		// decoding.
		if (encoding == CharsetName.UTF8 && canonicalize)
		{
			CanonicalNameTable can = rootByteSymbols
					.childTable(intern);
			return new Utf8StreamParser(reader.ioContext, features,
					reader.input, can, reader.buffer, reader.inputPtr,
					reader.inputEnd, true);
		}

		CharsetName charset = reader.ioContext.encoding;
		Reader charReader;
		switch (charset)
		{
		// Java's guaranteed charsets do not include UTF-32, so it gets its own reader.
		case UTF32_BE:
		case UTF32_LE:
			charReader = new Utf32Reader(reader.ioContext, reader.input,
					reader.buffer, reader.inputPtr, reader.inputEnd,
					reader.ioContext.encoding.bigEndian);
			break;
		case UTF16_BE:
		case UTF16_LE:
		case UTF8:
		{
			InputStream source = reader.input;
			// With no stream left, the bytes buffered during detection are the whole input.
			if (source == null)
			{
				source = new ByteArrayInputStream(reader.buffer,
						reader.inputPtr, reader.inputEnd);
			}
			else if (reader.inputPtr < reader.inputEnd)
			{
				// Prepend the bytes already read to the rest of the stream
				source = new MergedStream(reader.ioContext, source,
						reader.buffer, reader.inputPtr, reader.inputEnd);
			}
			charReader = new InputStreamReader(source, charset.javaName);
			break;
		}
		default:
			throw new RuntimeException("Internal error");
		}
		return new ReaderBasedParser(reader.ioContext, features,
				charReader,
				rootCharSymbols.fork(canonicalize, intern));
	}

	/**
	 * Constructs a generator for writing content
	 * 
	 * @param out
	 *            OutputStream to use for writing content
	 * 
	 * @throws UnsupportedEncodingException
	 *             If the underlying charset name cannot be resolved
	 * 
	 */
	public final JsonWriter createGenerator(OutputStream out,
			CharsetName enc) throws UnsupportedEncodingException
	{
		IOContext ctxt = newIoContext(out);
		ctxt.encoding = enc;
		// UTF-8 output skips the Writer layer; other encodings go through OutputStreamWriter.
		if (enc == CharsetName.UTF8)
		{
			return new Utf8Generator(ctxt, generatorFeatures, null,
					out);
		}

		Writer writer = enc == CharsetName.UTF8 ? new Utf8Writer(ctxt,
				out) : new OutputStreamWriter(out, enc.javaName);
		return new WriterBasedGenerator(ctxt, generatorFeatures, null,
				writer);
	}

	/**
	 * Creates the context object, reusing this thread's buffer recycler.
	 */
	private static IOContext newIoContext(Object srcRef)
	{
		// The recycler is kept per thread behind a soft reference, so the collector can reclaim it
		// under memory pressure; a cleared one is replaced.
		BufferRecycler br = null;
		SoftReference<BufferRecycler> ref = recyclerCache.get();
		if (ref != null)
		{
			br = ref.get();
		}
		if (br == null)
		{
			br = new BufferRecycler();
			recyclerCache.set(new SoftReference<BufferRecycler>(br));
		}
		return new IOContext(br, srcRef, false);
	}
}
