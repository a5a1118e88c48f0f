/* Stand-in for Blaze3D's VertexSorting: orders primitives by their sort points. */
package com.mojang.blaze3d.vertex;

import java.util.Comparator;
import java.util.stream.IntStream;
import org.joml.Vector3f;

public interface VertexSorting {
    /** DISTANCE_TO_ORIGIN: farthest first, as translucency needs */
    VertexSorting f_276450_ = points -> IntStream.range(0, points.length).boxed()
            .sorted(Comparator.comparingDouble(i -> -points[i].lengthSquared())).mapToInt(Integer::intValue).toArray();

    /** sort */
    int[] m_277065_(Vector3f[] points);
}
