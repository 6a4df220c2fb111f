/*
 * Opens one on-disk Lucene index and runs a match-all search sorted by distance from a fixed
 * point. Distances come from a geohash prefix-tree strategy on the geoField field, and the program
 * prints the total hit count.
 */
package com.ellaza.search.search;

import com.spatial4j.core.context.SpatialContext;
import com.spatial4j.core.shape.Point;

import java.io.File;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queries.function.ValueSource;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.spatial.SpatialStrategy;
import org.apache.lucene.spatial.prefix.RecursivePrefixTreeStrategy;
import org.apache.lucene.spatial.prefix.tree.GeohashPrefixTree;
import org.apache.lucene.store.FSDirectory;

public class TestSpatialSearch {
    public static void main(String[] args) throws Exception {
        SpatialContext ctx = SpatialContext.GEO;
        // 11 is the prefix tree's maximum number of geohash levels.
        SpatialStrategy strategy = new RecursivePrefixTreeStrategy(new GeohashPrefixTree(ctx, 11), "geoField");


        String file = "F:\\lucene\\filter\\index\\110000\\110000";
        IndexReader indexReader = DirectoryReader.open(FSDirectory.open(new File(file)));
        IndexSearcher indexSearcher = new IndexSearcher(indexReader);
        // makePoint takes x then y, so 116.253448 is the longitude and 39.971478 the latitude.
        Point pt = ctx.makePoint(116.253448, 39.971478);
        ValueSource valueSource = strategy.makeDistanceValueSource(pt);
        // getSortField(false) is not reversed, so the nearest documents sort first; rewrite binds
        // the value-source sort field to this searcher before the search uses it.
        Sort reverseDistSort = new Sort(valueSource.getSortField(false)).rewrite(indexSearcher);
        TopFieldDocs docs = indexSearcher.search(new MatchAllDocsQuery(), 10, reverseDistSort);
        // totalHits counts every matching document, here the whole index, not just the 10
        // returned.
        System.out.println(docs.totalHits);
    }
}
