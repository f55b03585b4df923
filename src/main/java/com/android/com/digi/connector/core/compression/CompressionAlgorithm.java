package com.android.com.digi.connector.core.compression;

import java.util.Hashtable;

/**
 * Compression algorithms identified by a one-byte ID. The lookup table holds NONE and ZLIB.
 */
public class CompressionAlgorithm {

    public static final int ID_NONE = 0;
    public static final int ID_ZLIB = 255;

    private short id;
    private String description;

    private static Hashtable<Integer, CompressionAlgorithm> lookupTable = new Hashtable<Integer, CompressionAlgorithm>();

    public static final CompressionAlgorithm ALGORITHM_NONE = new CompressionAlgorithm((short)ID_NONE, "No compression (default and required)");
    public static final CompressionAlgorithm ALGORITHM_ZLIB = new CompressionAlgorithm((short)ID_ZLIB, "ZLIB compressed data format");

    /**
     * Lists only ZLIB. NONE is absent here, although getById still resolves ID 0.
     */
    public static final CompressionAlgorithm[] SUPPORTED_ALGORITHMS = new CompressionAlgorithm[] {
            ALGORITHM_ZLIB
    };

    static {
        // The table is declared above the constants, so it already exists when this block runs.
        lookupTable.put(new Integer(ALGORITHM_NONE.getId()), ALGORITHM_NONE);
        lookupTable.put(new Integer(ALGORITHM_ZLIB.getId()), ALGORITHM_ZLIB);
    }

    /**
     * Compression algorithm constructor.
     *
     * @param id Compression algorithm ID.
     * @param description Compression algorithm description
     */
    private CompressionAlgorithm(short id, String description) {
        this.id = id;
        this.description = description;
    }

    /**
     * Returns the compression algorithm ID.
     *
     * @return The compression algorithm ID.
     */
    public short getId() {
        return id;
    }

    /**
     * Returns the compression algorithm description.
     *
     * @return The compression algorithm description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns the compression algorithm with the given ID.
     *
     * @param id ID of the compression algorithm to obtain.
     *
     * @return The compression algorithm for the given ID.
     */
    public static CompressionAlgorithm getById(short id) {
        // Only the low eight bits of the ID are used, so a signed byte widened to short still
        // matches: -1 gives 255, which is ZLIB. Any other ID returns null.
        return lookupTable.get(new Integer(id & 0xff));
    }

}
