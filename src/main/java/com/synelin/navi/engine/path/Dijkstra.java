/*
 * Finds shortest distances from one start node by repeatedly settling the closest pending node and
 * relaxing its outgoing weighted links. Results are written into each Node's distance and path,
 * and the same graph object is returned.
 */
package com.synelin.navi.engine.path;

import com.synelin.navi.engine.path.model.Graph;
import com.synelin.navi.engine.path.model.Node;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

 public class Dijkstra {
    
    public static Graph calculateShortestPathFromSource(Graph graph, Node source) {
        source.setDistance(0.0);
 
        Set<Node> settledNodes = new HashSet<>();
        Set<Node> unsettledNodes = new HashSet<>();
 
        unsettledNodes.add(source);
 
        // The pending set is scanned linearly each round, so a run costs time quadratic in the
        // number of reachable nodes.
        while (unsettledNodes.size() != 0) {
            Node currentNode = getLowestDistanceNode(unsettledNodes);
 
            unsettledNodes.remove(currentNode);
 
            for (Map.Entry<Node, Double> adjacencyPair: currentNode.getAdjacentNodes().entrySet()) {
                Node adjacentNode = adjacencyPair.getKey();
                Double edgeWeight = adjacencyPair.getValue();
                
                // Settled nodes already hold their final distance and are skipped; re-adding a
                // pending node is harmless because the set ignores duplicates.
                if (!settledNodes.contains(adjacentNode)) {
                    CalculateMinimumDistance(adjacentNode, edgeWeight, currentNode);
                    unsettledNodes.add(adjacentNode);
                }
            }
            settledNodes.add(currentNode);
        }
        return graph;
    }
    
    
 
    private static void CalculateMinimumDistance(Node evaluationNode, 
      Double edgeWeigh, Node sourceNode) {
 
        Double sourceDistance = sourceNode.getDistance();
        
    	if (sourceDistance + edgeWeigh < evaluationNode.getDistance()) {
            evaluationNode.setDistance(sourceDistance + edgeWeigh);
            // The stored path lists the nodes before the evaluated node, not the node itself: if S
            // has distance 0 and a link of weight 5 to A, A gets distance 5 and path [S].
            LinkedList<Node> shortestPath = new LinkedList<>(sourceNode.getShortestPath());
            shortestPath.add(sourceNode);
            evaluationNode.setShortestPath(shortestPath);
        }
    }

    private static Node getLowestDistanceNode(Set < Node > unsettledNodes) {
        Node lowestDistanceNode = null;
        double lowestDistance = Double.MAX_VALUE;
        for (Node node: unsettledNodes) {            
        double nodeDistance = node.getDistance();
           				

        if (nodeDistance < lowestDistance) {
            lowestDistance = nodeDistance;
            lowestDistanceNode = node;
        }
        }
        return lowestDistanceNode;
    }
}
