/*
 * Models one player in a network game: it holds a current strategy, a score, two neighbor lists
 * and a learning rule, and tells Swing change listeners when its strategy is set. Updating runs in
 * two phases. determineNextStrategy stores a pending choice, from either a Java LearningRule or a
 * kernel expression evaluated over J/Link, and adoptNewStrategy later copies it into the current
 * strategy, so agents deciding in the same round all read their neighbors' old strategies.
 * setPayoffMatrix must run before sawStrategy or reset, because it allocates the per-strategy
 * counts. Colors are indexed by strategy for display.
 */
import com.wolfram.jlink.Expr;
import com.wolfram.jlink.KernelLink;
import com.wolfram.jlink.MathLinkException;
import com.wolfram.jlink.StdLink;

import java.awt.Color;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class
Agent
{
  public double getScore()
  {
    return score;
  }

  public void
  setUpdateRule( String rule )
  {
    updateRule = rule;
  }

  public void
  sawStrategy( int index )
  {
    // Counts how often a strategy index was seen; the array exists only after setPayoffMatrix, and
    // the index must be below the matrix's strategy count.
    strategiesIveSeen[index]++;
  }

  public
  Agent( Model model )
  {
    parentModel = model;
    learningRule = null; // the Java learning rule below is the default behaviour
    javaLearningRule = new ImitateBestNeighbor();
    useProbabilisticUpdating = false;
    changeListeners = new LinkedList();
    colors = new Color[] { Color.red, Color.green };
    interactionNeighborhood = new ArrayList();
    updateNeighborhood = new ArrayList();
    // The starting strategy is 0 or 1 with equal chance, drawn from the model's shared random
    // source, however many strategies the payoff matrix later has.
    if( parentModel.random.nextDouble() > 0.5 ) strategy = 0;
    else strategy = 1;
    score = 0;
  }
  
  public int[]
  strategiesIveSeen()
  {
    return strategiesIveSeen;
  }
  
    // Learning Rule & Data Code
  public void
  setJavaLearningRule( LearningRule lr )
  {
    javaLearningRule = lr;
  }
  
  public LearningRule
  getJavaLearningRule()
  {
    return javaLearningRule;
  }
  
  public void
  setLearningRule( Expr rule )
  {
    learningRule = rule;
  }
  
  public Expr
  getLearningRule()
  {
    if( learningRule != null )
    {
      return learningRule;
    }
    else
    {
      // With no kernel rule set, reports the Java rule as a symbol named after its class, for
      // example ImitateBestNeighbor for the default rule.
      return new Expr( Expr.SYMBOL, javaLearningRule.getClass().getName() );
    }
  }
  
  public void
  setData( Expr value )
  {
    data = value;
  }
  
  public Expr
  getData()
  {
    return data;
  }
  
    // membership Code
  public void
  setProbabilisticUpdating( boolean probabilistic )
  {
    useProbabilisticUpdating = probabilistic;
  }
  
  public void
  addChangeListener( ChangeListener listener )
  {
    changeListeners.add( listener );
  }
  
  public void
  fireStateChanged()
  {
    Iterator itr = changeListeners.iterator();
    while( itr.hasNext() )
    {
      ChangeListener listener = (ChangeListener)itr.next();
      // Each listener gets its own event with this agent as source; within this class only
      // setStrategy triggers this, not setStrategyQuietly or adoptNewStrategy.
      listener.stateChanged( new ChangeEvent( this ) );
    }
  }
  
  public void
  setPayoffMatrix( PayoffMatrix matrix )
  {
    payoffMatrix = matrix;
    // Reallocates the seen counts to match the new matrix's strategy count, which discards any
    // earlier counts.
    strategiesIveSeen = new int[ matrix.getNumberOfStrategies() ];
  }
  
  public PayoffMatrix
  getPayoffMatrix()
  {
    return payoffMatrix;
  }
  
  public void
  deleteAllNeighbors()
  {
    interactionNeighborhood.clear();
    updateNeighborhood.clear();
  }
  
  public void
  addInteractionNeighbor( Agent neighbor )
  {
    interactionNeighborhood.add( neighbor );
  }
  
  public void
  addUpdateNeighbor( Object neighbor )
  {
    updateNeighborhood.add( neighbor );
  }
  
  public Agent[]
  getInteractionNeighbors()
  {
    Agent[] array = new Agent[ interactionNeighborhood.size() ];
    // Returns a new typed array, so changing it leaves the neighborhood alone, whereas the
    // collection getter hands out the live list.
    return (Agent[])interactionNeighborhood.toArray( array );
  }
  
  public Collection
  getInteractionNeighborsAsCollection()
  {
    return interactionNeighborhood;
  }
  
  public Object[]
  getUpdateNeighbors()
  {
    return updateNeighborhood.toArray();
  }
  
  public Collection
  getUpdateNeighborsAsCollection()
  {
    return updateNeighborhood;
  }
  
    // Graphics Code
  public void
  setColors( Color[] newColors )
  {
    colors = newColors;
  }
  
  public void
  setNextStrategy( int newStrategy )
  {
    nextStrategy = newStrategy;
  }
  
  public void
  setStrategy( int newStrategy )
  {
    strategy = newStrategy;
    fireStateChanged();
  }
  
  public void
  setStrategyQuietly( int newStrategy )
  {
    strategy = newStrategy;
    // no fire
  }
  
  public int
  getStrategy()
  {
    return strategy;
  }
  
  public Color
  getColor()
  {
    // The strategy must index into colors; the default array covers only strategies 0 and 1.
    return colors[ strategy ];
  }
  
  public void
  getColorAsString( StringBuffer buffer )
  {
    Color color = colors[ strategy ];
    buffer.append( "RGBColor[" );
    // Scales 0–255 components to 0–1, so pure red is written as RGBColor[1.0,0.0,0.0].
    buffer.append( color.getRed() / 255.0 );
    buffer.append( "," );
    buffer.append( color.getGreen() / 255.0 );
    buffer.append( "," );
    buffer.append( color.getBlue() / 255.0 );
    buffer.append( "]" );    
  }
  
  public void
  reset()
  {
    score = 0;
    // clear the counts of strategies seen
    for( int i = 0; i < Array.getLength( strategiesIveSeen ); ++i)
    {
      strategiesIveSeen[ i ] = 0;
    }
  }
  
  public void
  incrementScore( double amount )
  {
    this.score += amount;
  }
  
  Collection
  constructUpdateNeighborhood()
  {
    // In probabilistic mode a new list is built on every call, so each update can see a different
    // subset of neighbors.
    if( useProbabilisticUpdating )
    {
      LinkedList list = new LinkedList();
      Iterator itr = updateNeighborhood.iterator();
      while( itr.hasNext() )
      {
        Object object = itr.next();
        
        // a PointProbability contributes its object only some of the time
        if( object.getClass().getName().equals( "PointProbability" ) )
        {
          PointProbability pointProbability = (PointProbability)object;
          Object obj;
          // The PointProbability entry is added only when its draw returns an object; a null
          // result leaves it out of this round.
          if( (obj=pointProbability.objectWithProbability()) != null )
          {
            list.add( obj );
          }
        }
        else
        {
          list.add( object );
        }
      }
      return list;
    }
    else
    {
      // Returns the live list itself, so changes made by the caller alter this agent's
      // neighborhood.
      return updateNeighborhood;
    }
  }
  
    // Update Code
  void
  useCustomLearningRule()
  {
    KernelLink link = StdLink.getLink();
    try
    {
            // EvaluatePacket[ learningRule[ this ] ]
            link.putFunction( "EvaluatePacket", 1 );
              // The stored rule's text form becomes the head and is applied to a reference to this
              // agent; the reply is discarded, so nextStrategy is not set here and any result has
              // to come back through that reference.
              link.putFunction( learningRule.toString(), 1 );
                link.putReference( this );
            link.endPacket();
            link.discardAnswer();
    }
    catch( MathLinkException e )
    {
            // Clearing the link error lets later packets go through; the failure is only printed,
            // and nextStrategy keeps its previous value.
            link.clearError();
            System.out.println( e.getMessage() );
    }
  }
  
  public void
  determineNextStrategy()
  {
    // A kernel rule takes precedence over the Java rule; when both are null nothing changes.
    if( learningRule != null )
    {
      useCustomLearningRule();
      return;
    }
    if( javaLearningRule != null )
    {
      nextStrategy = javaLearningRule.nextStrategy( this );
      return;
    }
  }
  
  public void
  adoptNewStrategy()
  {
    // Unlike setStrategy, this does not notify listeners.
    strategy = nextStrategy;
  }
  
  // Instance Variables
  int strategy;
  /**
   * Pending choice, written by determineNextStrategy or setNextStrategy and copied into strategy
   * by adoptNewStrategy.
   */
  int nextStrategy;


  PayoffMatrix payoffMatrix;
  Color[] colors;
  ArrayList interactionNeighborhood;
  ArrayList updateNeighborhood;
  LinkedList changeListeners;
  boolean useProbabilisticUpdating;
  int[] encounteredStrategies;
  LearningRule javaLearningRule;
  Expr learningRule;
  Expr data;
  Model parentModel;
  double score;
  String updateRule;
  int numberOfStrategies;
  int[] strategiesIveSeen;
}
