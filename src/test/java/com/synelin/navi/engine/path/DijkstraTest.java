/*
 * Checks Dijkstra.calculateShortestPathFromSource on a five-node undirected graph. After a run
 * from hall, each Node holds its distance and the nodes before it on its shortest path. With the
 * gallery–office edge present, office is reached at 30 via the corridor; with that edge cut,
 * office keeps Double.MAX_VALUE and an empty path.
 */
package com.synelin.navi.engine.path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.synelin.navi.engine.path.model.Graph;
import com.synelin.navi.engine.path.model.Node;

import java.util.Arrays;

import org.junit.Test;

public class DijkstraTest {

    /** A level graph: hall - corridor - gallery, with a longer way round through the shop. */
    private static Node[] level(boolean cut) {
        Node hall = new Node("hall"), corridor = new Node("corridor"), shop = new Node("shop"),
                gallery = new Node("gallery"), office = new Node("office");
        link(hall, corridor, 10);
        link(corridor, gallery, 15);
        link(hall, shop, 8);
        link(shop, gallery, 30);
        // Cutting removes office's only edge, so office is isolated from the rest of the graph.
        if (!cut) link(gallery, office, 5);
        return new Node[]{hall, corridor, shop, gallery, office};
    }

    private static void link(Node a, Node b, double meters) {
        // Each edge is added in both directions so that the graph is undirected.
        a.addDestination(b, meters);
        b.addDestination(a, meters);
    }

    private static Graph graph(Node[] nodes) {
        Graph g = new Graph();
        for (Node n : nodes) g.addNode(n);
        return g;
    }

    @Test
    public void findsTheShortestPathBetweenTwoNodes() {
        Node[] n = level(false);
        Dijkstra.calculateShortestPathFromSource(graph(n), n[0]);

        Node office = n[4];
        // hall–corridor–gallery costs 10 + 15 = 25, beating hall–shop–gallery at 8 + 30 = 38; the
        // office edge adds 5, giving 30.
        assertEquals(30.0, office.getDistance(), 1e-9);
        // The path lists the nodes before office and leaves out office itself.
        assertEquals(Arrays.asList(n[0], n[1], n[3]), office.getShortestPath());
    }

    @Test
    public void findsNoPathWhereTheGraphIsCut() {
        Node[] n = level(true);
        Dijkstra.calculateShortestPathFromSource(graph(n), n[0]);

        Node office = n[4];
        assertEquals(Double.MAX_VALUE, office.getDistance(), 0);
        assertTrue(office.getShortestPath().isEmpty());
        // Gallery still gets 25 when office is cut, so only the unreachable node is affected.
        assertEquals(25.0, n[3].getDistance(), 1e-9);
    }
}
