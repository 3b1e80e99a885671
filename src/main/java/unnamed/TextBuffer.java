package unnamed;

import java.util.ArrayList;

/**
 * Helper class used for efficient String building.
 */
public final class TextBuffer {
/**
 * Shared zero-length result for empty content.
 */
private static char[] EMPTY_CHARS = new char[0];

/**
 * May be null; allocCharSegment then allocates plain arrays of at least 1000 chars.
 */
final BufferRecycler bufferRecycler;

// // // First, input-related buffers: used for small buffers.
// // // We will try to reuse underlying input buffer.
// // // Note, however, that if we share input buffer, we cannot expand it!

/**
 * Shared input buffer, if one is in use
 */
char[] inputBuffer;

/**
 * Offset of content within the shared input buffer; negative if
 * no shared buffer is in use.
 */
int inputStart;

/**
 * Length of segment we just share, in case of shared input buffer.
 * Ignored (and invalid) for buffer-per-segment usage.
 */
int inputLength;

// // // Then state used for accumulating segments

/**
 * List of segments prior to currently active segment.
 */
private ArrayList<char[]> segments;

/**
 * Flag that indicates whether segments is non-empty
 */
boolean hasSegments = false;

/**
 * Amount of characters in segments in {@link #segments}
 */
int segmentsSize;

/**
 * Segment currently being filled
 */
char[] currentSegment;

/**
 * Number of characters in current segment
 */
int currentSize;

// // // Caching of results

String resultString;

/**
 * resultString and resultArray cache the last built content; every reset clears both.
 */
char[] resultArray;

/*
/**********************************************************
/* Construction
/**********************************************************
 */

public TextBuffer(BufferRecycler bufferRecycler) {
    this.bufferRecycler = bufferRecycler;
}

/**
 * Method called to clear out any content text buffer may have, and
 * initializes buffer to use non-shared data.
 */
void reset() {
    // -1 marks that no shared input buffer is in use; size() and the accessors test this first.
    inputStart = -1; // indicates shared buffer not used
    currentSize = 0;
    inputLength = 0;

    inputBuffer = null;
    resultString = null;
    resultArray = null;

    // And then reset internal input buffers, if necessary
    if (hasSegments) {
        // clearSegments dereferences the list; hasSegments becomes true only after the list is
        // created, so this guard keeps it from null.
        clearSegments();
    }
}

/**
 * Method called to initialize the buffer with a shared copy of data;
 * this means that buffer will just have pointers to actual data. It
 * also means that if anything is to be appended to the buffer, it
 * will first have to unshare it (make a local copy).
 * 
 * @param buf Input
 * @param offset Offset
 * @param len length
 */
public final void resetWithArray(char[] buf, int offset, int len) {
    // buf is referenced, not copied, so later changes to it show through until a writer copies it
    // via getCurrentSegment.
    resultString = null;
    resultArray = null;
    this.inputBuffer = buf;
    inputStart = offset;
    this.inputLength = len;

    // And then reset internal input buffers, if necessary
    if (hasSegments) {
        clearSegments();
    }
}

/*
/**********************************************************
/* Content access
/**********************************************************
 */

/**
 * @param minSize Minimum size to return
 */
final char[] allocCharSegment(int minSize) {
    if (bufferRecycler != null) {
        // With a recycler the segment is at least max(minSize, 200); without one it is at least
        // 1000.
        return bufferRecycler.getCharBuffer(CharBufferType.TEXT_BUFFER, minSize);
    }
    return new char[Math.max(minSize, 1000)];
}

final void clearSegments() {
    hasSegments = false;
    segments.clear();
    // currentSegment is kept for reuse; only the sizes go back to zero.
    currentSize = segmentsSize = 0;
}

/**
 * Method that can be used to determine how many characters text
 * content this buffer has.
 * 
 * @return Number of characters that are currently stored by this buffer
 */
public final int size() {
    // Order of precedence: shared input, cached array, cached string, then local segments.
    if (inputStart >= 0) { // shared copy from input buf
        return inputLength;
    }
    if (resultArray != null) {
        return resultArray.length;
    }
    if (resultString != null) {
        return resultString.length();
    }
    // local segmented buffers
    return segmentsSize + currentSize;
}

/**
 * Non-zero only for shared input; every other array from getCharArray starts at 0.
 */
public final int getCurrentStart() {
    if (inputStart >= 0) {
        return inputStart;
    }
    return 0;
}

/**
 * The returned array may be longer than size(); valid chars run from getCurrentStart() for size()
 * chars.
 */
public final char[] getCharArray() {
    if (inputStart >= 0) {
        return inputBuffer;
    }
    if (resultArray != null) {
        return resultArray;
    }
    if (resultString != null) {
        return resultArray = resultString.toCharArray();
    }
    // Not in input buffer; with a single segment, return it directly
    if (!hasSegments) {
        // Returned as is, so its length is the segment capacity, not currentSize.
        return currentSegment;
    }
    // Otherwise, need to create a non-segmented array and return it
    return buildResultArray();
}

/**
 * Method called to get String that contains all buffered text content.
 * Maybe cached, so should use cautiously.
 *
 * @return Buffered String content for this buffer
 */
public final String contentsAsString() {
    if (this.resultString == null) {
        // Has array been requested? Can make a shortcut, if so:
        if (resultArray != null) {
            this.resultString = new String(resultArray);
        } else {
            // Do we use shared array?
            if (inputStart >= 0) {
                // Empty or negative shared length yields "", which is cached too.
                if (inputLength <= 0) {
                    this.resultString = "";
                    return "";
                }
                this.resultString = new String(inputBuffer, inputStart, inputLength);
            } else { // nope... need to copy
                // But first, let's see if we have just one buffer
                int segLen = this.segmentsSize;
                int currLen = this.currentSize;

                if (segLen == 0) {
                    this.resultString = currLen == 0 ? "" : new String(currentSegment, 0, currLen);
                } else { // no, need to concatenate
                    // Stored segments are appended at full length, matching segmentsSize, which
                    // adds each segment's full length.
                    StringBuilder sb = new StringBuilder(segLen + currLen);
                    // First stored segments
                    if (segments != null) {
                        for (int i = 0, len = segments.size(); i < len; i++) {
                            char[] curr = segments.get(i);
                            sb.append(curr, 0, curr.length);
                        }
                    }
                    // And finally, current segment:
                    sb.append(currentSegment, 0, currentSize);
                    this.resultString = sb.toString();
                }
            }
        }
    }
    return this.resultString;
}

/**
 * Result is cached; e.g. stored segments of 200 and 300 chars plus 50 current chars give a
 * 550-char array.
 */
char[] buildResultArray() {
    if (resultArray == null) {
        char[] result;

        if (resultString != null) {
            // Can take the slow route for now:
            result = resultString.toCharArray();
        } else {
            int offset = inputStart;
            if (offset >= 0) {
                if (inputLength > 0) {
                    result = new char[inputLength];
                    System.arraycopy(inputBuffer, offset, result, 0, inputLength);
                } else { // inputLen can be < 0 or 0 (for empty String)
                    result = EMPTY_CHARS;
                }
            } else { // current segmented buffers
                // Here inputStart is negative and both caches are null, so size() is segmentsSize
                // + currentSize.
                int size = size();
                if (size > 0) {
                    result = new char[size];
                    int offset2 = 0;
                    if (segments != null) {
                        for (int i = 0, len = segments.size(); i < len; ++i) {
                            char[] curr = segments.get(i);
                            int currLen = curr.length;
                            System.arraycopy(curr, 0, result, offset2, currLen);
                            offset2 += currLen;
                        }
                    }
                    System.arraycopy(currentSegment, 0, result, offset2, currentSize);
                } else { // 0 length
                    result = EMPTY_CHARS;
                }
            }
        }
        return this.resultArray = result;
    }
    return resultArray;
}

/*
/**********************************************************
/* Public mutators
/**********************************************************
 */

/**
 * Method called to make sure that buffer is not using shared input
 * buffer; if it is, it will copy such contents to private buffer.
 */
public final char[] getCurrentSegment() {
    /* Since the intent of the caller is to directly add stuff into
     * buffers, we should NOT have anything in shared buffer either.
     * So, we'll need to copy it.
     */
    if (inputStart >= 0) {
        // Copies the shared chars into a private segment with room for one more char.
        moveToCurrentSegment(1);
    } else {
        char[] curr = this.currentSegment;
        if (curr == null) {
            this.currentSegment = allocCharSegment(0);
        } else if (currentSize >= curr.length) {
            // Plus, we better have room for at least one more char
            growCurrentSegment(1);
        }
    }
    return this.currentSegment;
}

/**
 * Same clearing as reset(), but returns a writable segment; an existing currentSegment is reused
 * with its old chars left in place.
 */
public final char[] resetAndGetSegment() {
    inputStart = -1;
    currentSize = 0;
    inputLength = 0;
    inputBuffer = null;
    resultString = null;
    resultArray = null;

    // And then reset internal input buffers, if necessary
    if (hasSegments) {
        clearSegments();
    }
    char[] buf = this.currentSegment;
    if (buf == null) {
        this.currentSegment = buf = allocCharSegment(0);
    }
    return buf;
}

/**
 * Moves the current segment to the segment list and starts a new,
 * larger one.
 * 
 * @return New buffer section
 */
public final char[] finishCurrentSegment() {
    // The whole segment is stored and counted at full length, so callers use this once it is full.
    if (segments == null) {
        segments = new ArrayList<>();
    }
    hasSegments = true;
    segments.add(currentSegment);
    int oldLen = currentSegment.length;
    segmentsSize += oldLen;
    // Let's grow by 50%
    int newLen = oldLen + (oldLen >> 1);
    // but above all, let's cap max size (if it's not enough, can make new segment)
    if (newLen > 0x40000) {
        newLen = 0x40000;
    }
    char[] curr = new char[newLen];
    currentSize = 0;
    return (currentSegment = curr);
}

/**
 * Replaces the current segment with a larger copy of it.
 *
 * @return Currently active segment
 */
public final char[] expandCurrentSegment() {
    char[] curr = this.currentSegment;
    // Old content is copied, so currentSize stays valid; the segment list is left unchanged.
    final int oldLen = curr.length;
    // Grow by 50% up to the cap; a segment already at or past the cap grows by one
    int newLen = (oldLen >= 0x40000) ? oldLen + 1 : Math.min(0x40000, oldLen + (oldLen >> 1));
    this.currentSegment = new char[newLen];
    System.arraycopy(curr, 0, this.currentSegment, 0, oldLen);
    return this.currentSegment;
}

/*
/**********************************************************
/* Standard methods:
/**********************************************************
 */

/**
 * Note: calling this method may not be as efficient as calling
 * {@link #contentsAsString}, since it's not guaranteed that resulting
 * String is cached.
 */
@Override
public final String toString() {
    return contentsAsString();
}

/*
/**********************************************************
/* Internal methods
/**********************************************************
 */

/**
 * Method called to copy shared input content into the current segment,
 * making sure there is room for the given number of additional chars.
 */
void moveToCurrentSegment(int currentBufferCapacityNeeded) {
    // Shared-buffer fields are cleared up front; the locals keep the values for the copy.
    int len = this.inputLength;
    this.inputLength = 0;
    char[] inputBuf = this.inputBuffer;
    this.inputBuffer = null;
    int start = this.inputStart;
    this.inputStart = -1;
    // Example: 120 shared chars with 1 extra needed asks for 121, which the recycler raises to at
    // least 200.
    final int needed = len + currentBufferCapacityNeeded;
    if (currentSegment == null || needed > currentSegment.length) {
        currentSegment = allocCharSegment(needed);
    }
    if (len > 0) {
        System.arraycopy(inputBuf, start, currentSegment, 0, len);
    }
    this.segmentsSize = 0;
    this.currentSize = len;
}

/**
 * Example: a 200-char segment with 1 char needed grows to 300; with 150 needed it grows to 350.
 */
void growCurrentSegment(int needAtLeastChars) {
    if (segments == null) {
        segments = new ArrayList<>();
    }
    char[] curr = this.currentSegment;
    hasSegments = true;
    segments.add(curr);
    this.segmentsSize += curr.length;
    int oldLen = curr.length;
    // Let's grow by 50%, or by the needed amount if larger
    int newLen = oldLen + Math.max(needAtLeastChars, oldLen >> 1);
    // but above all, let's cap
    if (newLen > 0x40000) {
        newLen = 0x40000;
    }
    curr = new char[newLen];
    this.currentSize = 0;
    this.currentSegment = curr;
}
}
