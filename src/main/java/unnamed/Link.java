/*
 * Holds a link between two node ids, with a width and a LinkType. It is built either by parse from
 * a JSON object or by copying another Link. equals and hashCode cover all five fields, while
 * compareTo orders by link id alone, so two unequal links with the same id compare as 0.
 */
package unnamed;

import com.dorvofen.location.MissingFieldException;
import com.dorvofen.location.ParseException;

import java.io.IOException;
import com.fasterxml.jackson.core.JsonToken;

public class Link implements Comparable<Object> {

    protected LinkId linkId;
    protected NodeId startNodeId;
    protected NodeId endNodeId;

    Double width;
    LinkType type;

    /**
     * Takes width as a primitive, so the boxed field of a constructed link holds a value.
     */
    private Link(LinkId linkId,
                 NodeId startNodeId,
                 NodeId endNodeId,
                 double width,
                 LinkType type
    ) {
        this.linkId = linkId;
        this.startNodeId = startNodeId;
        this.endNodeId = endNodeId;
        this.width = width;
        this.type = type;
    }

    /**
     * The copy shares the id objects with other.
     */
    public Link(Link other) {
        this(other.linkId, other.startNodeId, other.endNodeId, other.width, other.type);
    }

    public final LinkId getLinkId() {
        return linkId;
    }

    public final NodeId getStartNodeId() {
        return startNodeId;
    }

    public final NodeId getEndNodeId() {
        return endNodeId;
    }

    @Override
    public String toString() {

        String fmt = "";
        fmt += "Link:";
        fmt += " linkId = " + linkId;
        fmt += ", startNodeId = " + startNodeId;
        fmt += ", endNodeId = " + endNodeId;
        fmt += ", width = " + width;
        fmt += ", type = " + type;

        return fmt;
    }

    /**
     * Combines the five fields with the multiplier 31, counting null as 0, so it stays consistent
     * with equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((endNodeId == null) ? 0 : endNodeId.hashCode());
        result = prime * result + ((linkId == null) ? 0 : linkId.hashCode());
        result = prime * result + ((startNodeId == null) ? 0 : startNodeId.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        result = prime * result + ((width == null) ? 0 : width.hashCode());

        return result;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Requires an exact class match, so a LinkSegment never equals a plain Link with the same
        // fields.
        if (getClass() != obj.getClass()) return false;

        final Link other = (Link) obj;
        if (endNodeId == null) {
            if (other.endNodeId != null) return false;
        } else if (!endNodeId.equals(other.endNodeId)) return false;
        if (linkId == null) {
            if (other.linkId != null) return false;
        } else if (!linkId.equals(other.linkId)) return false;
        if (startNodeId == null) {
            if (other.startNodeId != null) return false;
        } else if (!startNodeId.equals(other.startNodeId)) return false;
        // Enum constants are singletons, so identity comparison is enough.
        if (type != other.type) return false;
        if (width == null) {
            if (other.width != null) return false;
        } else if (!width.equals(other.width)) return false;

        return true;
    }


    /**
     * Expects the reader just inside an object. Each round reads a field name, advances to its
     * value and stores it, until END_OBJECT. More than 1000 fields throws ParseException, and a
     * missing field among the five throws MissingFieldException. An unknown type label throws
     * IllegalArgumentException from fromLabel.
     */
    public static Link parse(JsonReader jp) throws ParseException,
            IOException {

        int count = 0;

        LinkId linkId = null;
        NodeId startNodeId = null;
        NodeId endNodeId = null;
        Double width = null;
        LinkType type = null;


        while (jp.nextToken() != JsonToken.END_OBJECT) {
            // count is checked before it is incremented, so fields 1 through 1000 are read and the
            // 1001st throws.
            if (count++ < 1000) {
                String fn = jp.getCurrentName();
                jp.nextToken();

                if ("linkId".equals(fn)) {
                    linkId = new LinkId(jp.getIntValue());
                } else if ("startNodeId".equals(fn)) {
                    startNodeId = new NodeId(jp.getIntValue());
                } else if ("endNodeId".equals(fn)) {
                    endNodeId = new NodeId(jp.getIntValue());
                } else if ("width".equals(fn)) {
                    width = jp.getDoubleValue();
                } else if ("type".equals(fn)) {
                    type = LinkType.fromLabel(jp.getText());

                } else {
                    if (jp.getCurrentToken() != null) {
                        // Skipping the whole value, nested object or array included, keeps the
                        // next round aligned on a field name.
                        jp.skipChildren();
                    }
                }
            } else {
                throw new ParseException("Hit the iteration threshold, parsing failed.");
            }
        }

        if (linkId == null) {
            throw new MissingFieldException("linkId object is missing");
        }

        if (startNodeId == null) {
            throw new MissingFieldException("startNodeId field is missing");
        }

        if (endNodeId == null) {
            throw new MissingFieldException("endNodeId field is missing");
        }

        if (width == null) {
            throw new MissingFieldException("width field is missing");
        }

        if (type == null) {
            throw new MissingFieldException("type field is missing");
        }

        return new Link(linkId, startNodeId, endNodeId, width, type);
    }

    public int compareTo(Object to) {
        // Any argument that is not a Link fails this cast with ClassCastException.
        Link o = (Link) to;
        return this.linkId.compareIds(o.linkId);
    }
}
