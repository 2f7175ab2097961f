/*
 * Builds adjacency data for routing from an array of EdgeRoute objects. Each edge owns two
 * graphTable slots: 2*i for its start node and 2*i+1 for its end node. Slots whose ends touch the
 * same node are chained into a ring, with each slot holding the index of the next. getNextEdges
 * walks that ring to list the edge ends joined at a node.
 */
package com.mirivex.indoor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Graph {
    public int[] graphTable;

    public Graph(EdgeRoute[] edgeRoute) {
        // Each NodeSort pairs an edge index with one of its end nodes, so there are two entries
        // per edge.
        NodeSort[] nodeList = new NodeSort[edgeRoute.length * 2];
        graphTable = new int[edgeRoute.length * 2];
        int i = 0;
        int currentIndex;
        int currentNode;

        for (i = 0; i < edgeRoute.length; i++) {
            if (edgeRoute[i].startNode == edgeRoute[i].endNode) {
                System.out.println("Error : loop detected for edge " + edgeRoute[i].id);
            }

            currentIndex = i * 2;

            nodeList[currentIndex] = new NodeSort(i, edgeRoute[i].startNode);
            nodeList[currentIndex + 1] = new NodeSort(i, edgeRoute[i].endNode);

            // Every slot starts pointing at itself, which is the ring for a node touched by a
            // single edge end.
            graphTable[currentIndex] = currentIndex;
            graphTable[currentIndex + 1] = currentIndex + 1;
        }

        Arrays.sort(nodeList);

        // Nodes are sorted, so edge ends sharing a node are adjacent: link each one to the next, wrapping around
        for (i = 0; i < nodeList.length; i++) {
            int j = 1;
            while (i+j < nodeList.length && nodeList[i].node.equals(nodeList[i+j].node)) {
                j++;
            }
            // Only groups of two or more are linked. For example, edge 0 from A to B and edge 1
            // from B to C put slots 1 and 2 at B, giving graphTable[1] = 2 and graphTable[2] = 1.
            if (i != i + j - 1) {
                for (currentIndex = i; currentIndex < i+j; currentIndex++) {
                    currentNode = currentIndex + 1;
                    if (currentNode == i + j) currentNode = i;

                    // Even slots hold the start side of an edge, odd slots the end side
                    if (nodeList[currentIndex].node.equals(edgeRoute[nodeList[currentIndex].index].startNode)) {
                        if (nodeList[currentNode].node.equals(edgeRoute[nodeList[currentNode].index].startNode)) {
                            graphTable[nodeList[currentIndex].index * 2] = nodeList[currentNode].index * 2;
                        } else {
                            graphTable[nodeList[currentIndex].index * 2] = nodeList[currentNode].index * 2 + 1;
                        }
                    } else {
                        if (nodeList[currentNode].node.equals(edgeRoute[nodeList[currentNode].index].startNode)) {
                            graphTable[nodeList[currentIndex].index * 2 + 1] = nodeList[currentNode].index * 2;
                        } else {
                            graphTable[nodeList[currentIndex].index * 2 + 1] = nodeList[currentNode].index * 2 + 1;
                        }
                    }

                }
            }
            // Skips past the whole group so its entries are not processed again.
            i += j - 1;
        }
    }

    public int[] getNextEdges(int edge) {
        List<Integer> edges = new ArrayList<>();

        edge = EdgeRoute.reverse(edge);
        int node = graphTable[edge];

        // The walk stops on returning to the starting slot, which is left out, so a self-pointing
        // slot yields an empty array.
        while (node != edge) {
            edges.add(node);
            node = graphTable[node];
        }

        int[] array = new int[edges.size()];
        int i = 0;
        for (int j : edges) {
            array[i] = j;
            i++;
        }
        return array;
    }


}
