/*
 * Wraps a generated Seed, copying its fields, and makes equality and hashing depend on the uuid
 * alone.
 */
package com.calnorix.communication.wrapperModel;

import com.calnorix.communication.generated.model.Seed;

public class SeedWrapper extends Seed {

    public SeedWrapper(Seed raw) {
        setLinks(raw.getLinks());
        setUuid(raw.getUuid());
        setPreselect(raw.getPreselect());
        setUrlkey(raw.getUrlkey());
        setLabel(raw.getLabel());
        setOrder(raw.getOrder());
        setType(raw.getType());
    }

    /**
     * Equal uuids mean equal, whatever the other fields hold; two null uuids are equal, and a
     * plain Seed never equals a wrapper.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Seed that = (Seed) o;
        if((getUuid() != null) ? !getUuid().equals(that.getUuid()) : that.getUuid() != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Returning 0 for a null uuid keeps hashing consistent with equals.
        return getUuid() != null ? getUuid().hashCode() : 0;
    }
}
