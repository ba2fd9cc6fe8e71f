/*
 * Holds a graph as a list of vertex positions and a list of edges with optional weight, direction
 * and color, and turns it into a Mathematica Graph[edges, vertices] expression in Combinatorica
 * form. Data arrive in bulk from arrays: addVertices and addEdges replace the lists, and the
 * change methods then set edge attributes by position. The graph leaves Java either as an Expr
 * built through ExprFactory or written straight onto a KernelLink. Both paths lay out each vertex
 * as {{x, y}} and each edge as a list that starts with its endpoint pair.
 */
import com.wolfram.jlink.Expr;
import com.wolfram.jlink.KernelLink;
import com.wolfram.jlink.MathLinkException;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * A representation of a Combinatorica Graph[] object.
 * Specifically, it has an edge list and a vertex list.
 */
public class 
CombinatoricaGraph
{
  public ArrayList
  vertexList = new ArrayList();

  public ArrayList
  edgeList = new ArrayList();
  

  //--------------------------------------------------------------------------

  // transfer and retrieval.
  
  public void
  addVertices( float[][] positions )
  {
    int size = Array.getLength( positions );
    // Replaces rather than appends; row i supplies the x and y of vertex i, and any further
    // columns are ignored.
    vertexList = new ArrayList( size );
    for( int i = 0; i < size; ++i )
    vertexList.add( new Vertex( positions[ i ][ 0 ],
                                positions[ i ][ 1 ] ) );
  }

  public void
  addEdges( int[][] edges )
  {
    int size = Array.getLength( edges );
    // Also replaces the list; endpoints are stored as given and are not checked against
    // vertexList.
    edgeList = new ArrayList( size );
    for( int i = 0; i < size; ++i )
    edgeList.add( new Edge( edges[ i ][ 0 ],
                            edges[ i ][ 1 ] ) );
  }

  public void
  changeEdgeWeightStatus( boolean[] weighted )
  {
    // Entry i applies to edge i; an array longer than edgeList throws IndexOutOfBoundsException,
    // and a shorter one leaves the remaining edges unchanged.
    for( int i = 0; i < Array.getLength( weighted ); ++i )
    {
      Edge e = (Edge)edgeList.get( i );
      e.weighted = weighted[ i ];
    }
  }
  
  public void
  changeEdgeColors( float[][] colors )
  {
    for( int i = 0; i < Array.getLength( colors ); ++i )
    {
      Edge e = (Edge)edgeList.get( i );
      // Columns 0–2 are red, green and blue; a row of all zeros counts as no color when the edge
      // is written by sendToMathematica.
      e.red = colors[ i ][ 0 ];
      e.green = colors[ i ][ 1 ];
      e.blue = colors[ i ][ 2 ];
    }
  }

  public void
  changeEdgeWeights( double[] weights )
  {
    for( int i = 0; i < Array.getLength( weights ); ++i )
    {
      Edge e = (Edge)edgeList.get( i );
      e.weight = weights[ i ];
    }
  }

  public void
  changeEdgeDirectionStatus( boolean[] directed )
  {
    for( int i = 0; i < Array.getLength( directed ); ++i )
    {
      Edge e = (Edge)edgeList.get( i );
      e.directed = directed[ i ];
    }
  }

  //--------------------------------------------------------------------------
  
  /*
    Builds Graph[ EdgeList, VertexList ]
  */
  public Expr
  toExpr()
  {
    Expr edges = getEdgeList();
    Expr vertices = getVertexList();
    Expr graph = ExprFactory.expr( "Graph", edges, vertices );
    // The intermediate lists are disposed once the graph is built, leaving only the returned Expr
    // for the caller.
    edges.dispose();
    vertices.dispose();
    return graph;
  }
  
  public void
  sendToMathematica( KernelLink link )
  throws MathLinkException
  {
    // Graph[ EdgeList, VertexList ]
    link.putFunction( "Graph", 2 );
    
    // Each putFunction declares its argument count, so exactly edgeList.size() edge expressions
    // must follow, in the same nesting order.
    link.putFunction( "List", edgeList.size() );
    for( int i = 0; i < edgeList.size(); ++i )
    {
      Edge e = (Edge)edgeList.get( i );
      e.sendToMathematica( link );
    }
    // each vertex is sent as { { x, y } }
    link.putFunction( "List", vertexList.size() );
    for( int i = 0; i < vertexList.size(); ++i )
    {
      Vertex v = (Vertex)vertexList.get( i );
      // Writes each vertex as {{x, y}}, the same shape that Vertex.toExpr builds.
      link.putFunction( "List", 1 );
      link.putFunction( "List", 2 );
      link.put( v.x );
      link.put( v.y );
    }
  }

  //--------------------------------------------------------------------------

  public Expr
  getVertexList()
  {
    int size = vertexList.size();
    Expr[] vertices = new Expr[ size ];
    for( int i = 0; i < size; ++i )
    {
      Vertex v = (Vertex)vertexList.get( i );
      vertices[ i ] = v.toExpr();
    }
    Expr l = ExprFactory.list( vertices );
  // The per-vertex Exprs are disposed after being wrapped in the list.
  ExprFactory.disposeAll(vertices);
  return l;
  }
  

  public Expr
  getEdgeList()
  {
    int size = edgeList.size();
    Expr[] edges = new Expr[ size ];
    for( int i = 0; i < size; ++i )
    {
      Edge e = (Edge)edgeList.get( i );
      edges[ i ] = e.toExpr();
    }
    Expr l = ExprFactory.list( edges );
    ExprFactory.disposeAll(edges);
    return l;
  }
  
  //--------------------------------------------------------------------------
  
  public static class
  Vertex
  {
    float x;
    float y;

    public
    Vertex( float x, float y )
    {
      this.x = x;
      this.y = y;
    }
  
    public Expr
    toExpr()
    {
      return ExprFactory.list( ExprFactory.list( x, y ) );
    }
  }

  //--------------------------------------------------------------------------

  protected static class
  Edge
  {
    int one;
    int two;
    double weight = 0.0;
    float red;
    float green;
    float blue;
    
    // options rendered as rules in the edge's Graph[] entry
    boolean weighted = false;
    boolean directed = false;
    
    public
    Edge( int one, int two )
    {
      this.one = one;
      this.two = two;
    }

    public
    Edge( int one, int two, double edgeWeight )
    {
      this.one = one;
      this.two = two;
      this.weight = edgeWeight;
      // The weighted constructor turns on the weight rule; the two-argument one leaves it off,
      // with the weight at 0.0.
      weighted = true;
    }
  
    public void
    sendToMathematica( KernelLink link )
    throws MathLinkException
    {
      // Counts the rules to follow so the List head gets the exact argument count; for example, a
      // weighted, undirected, colored edge sends a List of 3: {{1,2}, EdgeWeight -> w, EdgeColor
      // -> RGBColor[r,g,b]}.
      int thingsToTransfer = 1; // edge itself.
      if( weighted ) ++thingsToTransfer;
      if( directed ) ++thingsToTransfer;
      if( (red != 0.0) || (green != 0.0) || (blue != 0.0) ) ++thingsToTransfer;
      link.putFunction( "List", thingsToTransfer );
      link.putFunction( "List", 2 );
      link.put( one );
      link.put( two );
      if( weighted )
      {
        link.putFunction( "Rule", 2 );
        link.putSymbol( "EdgeWeight" );
        link.put( weight );
      }
      if( directed )
      {
        link.putFunction( "Rule", 2 );
        link.putSymbol( "EdgeDirection" );
        link.putSymbol( "True" );
      }
      if( (red != 0.0) || (green != 0.0) || (blue != 0.0) )
      {
        link.putFunction( "Rule", 2 );
        link.putSymbol( "EdgeColor" );
        link.putFunction( "RGBColor", 3 );
        link.put( red );
        link.put( green );
        link.put( blue );        
      }
    }
    
    public Expr
    toExpr()
    {
      Expr e1 = ExprFactory.list( one, two );
      Expr e2 = null;
      if( weighted )
      {
        e2 = ExprFactory.rule( "EdgeWeight", weight );
      }
      Expr e3 = null;
      if( directed )
      {
        e3 = ExprFactory.rule( "EdgeDirection", true );
      }
      // On this path the EdgeColor rule is always added, even when all three components are zero.
      Expr color = ExprFactory.rgbColor( red, green, blue );
      Expr e4 = ExprFactory.rule( "EdgeColor", color );
      color.dispose();

      // append each present rule after the edge pair
      Expr e = ExprFactory.list( e1 );
      if( e2 != null )
      {
        // insert returns a new Expr, so the old one is disposed and replaced; -1 places the rule
        // at the end, giving for example {{1,2}, EdgeWeight -> 0.5, EdgeColor ->
        // RGBColor[0.,0.,0.]}.
        Expr newE = e.insert( e2, -1 );
        e.dispose();
        e = newE;
        e2.dispose();
      }
      if( e3 != null )
      {
        Expr newE = e.insert( e3, -1 );
        e.dispose();
        e = newE;
        e3.dispose();
      }
      Expr newE = e.insert( e4, -1 );
      e.dispose();
      return newE;
    }
  }
}
