/*
 * Base game object that combines fixed-point motion, tile and actor collision, combat, script
 * playback and floating text. Positions, velocities and accelerations carry 10 fractional bits, so
 * posX>>10 is a pixel and 1024 is one pixel per tick. Persistent per-actor values live in the
 * shared ActorTypes.statValues table, reached through getStat and setStat, while runtime values
 * sit in the stats array. An actor is activated, reset, then driven each tick through tick,
 * moveWithVelocity (resolveCollision, sweepBox, snapToTile, scanTileContacts, integrateMovement)
 * and render, and ends in despawn. The static scratch boxes and contact statics are shared by all
 * actors, so their contents hold only until the next call that writes them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Actor{
	/**
	 * Returned as the first row of getHitTypes.
	 */
	public static final byte[] defaultHitTypes={2,3,8,9,7};
	
	/**
	 * gainExp multiplies by this only when it is above 1, so zero or negative values act as 1.
	 */
	public static int expMultiplier=1;
	
	/**
	 * Written by dropRewards from stat entries 18 and 19 just before it spawns the trigger actor,
	 * so that actor can read them while it is being created.
	 */
	public static int summonX=0;
	public static int summonY=0;
	/**
	 * Read once by the constructor to size itemSlots; changing it later affects only actors built
	 * afterwards.
	 */
	public static byte slotCount=5;

	public static short spawnCounter;
	public int summonCount;

	public int slot;

	/**
	 * Index into ActorTypes.statBases. Actors made by spawn get a negative id and read their stats
	 * through sourceSlot instead.
	 */
	public int actorId;
	public int classId;
	public int layer;
	/**
	 * For spawned copies, the actorId of the template whose table record getStat reads; -1
	 * otherwise.
	 */
	public int sourceSlot;
	
	/**
	 * Fixed point with 10 fractional bits: posX 51200 is pixel 50, and velX 2048 moves two pixels
	 * per tick.
	 */
	public int posX;
	public int posY;
	public int prevX;
	public int prevY;
	public int velX;
	public int velY;
	public int accelX;
	public int accelY;
	
	public int action;
	public int animationId;
	public int motionId;
	public int priority;
	/**
	 * applyHit lands only while this is at or below zero; decrementStun counts it down and floors
	 * it at zero.
	 */
	public int stunTimer;
	public int pendingAction;
	
	public boolean moved;
	
	public Animation animation;

	public static short[] scratchBox1=new short[4];
	public static short[] scratchBox2=new short[4];
	
	/**
	 * addFlags, clearFlags and hasFlag drop the top two bits of their argument, so a constant such
	 * as -2147483647 (0x80000001) addresses bit 0x1, the facing-left bit read by getDirection. For
	 * table-backed actors despawn and selectControlled save the bits under mask 0x300000ff into
	 * stat entry 2, and activate reloads them from there.
	 */
	public int flagBits;
	public int attackTimer;

	/**
	 * Set while a slide runs; slideX and slideY hold the remaining slide distance in fixed point
	 * and updateSlide consumes them by the absolute velocity each tick.
	 */
	public boolean knockedBack;
	public int slideX;
	public int slideY;
	
	public boolean levelChanged;
	
	/**
	 * The summon fields drive updateSummon: summonDelay counts ticks down and becomes -1 once the
	 * summon motion has started, summonCount is how many more times action 4 plays, and
	 * respawnOnEnd chooses between respawnMotion and freezing on the last frame.
	 */
	public boolean summoned;
	public int respawnMotion;
	public int summonMotion;
	public int summonDelay;

	public boolean respawnOnEnd;
	public boolean ignoreSolid;

	/**
	 * Runtime values at fixed indices: 0 hit points changed by changeHp and capped by 1, 2 capped
	 * by 3, 4 damage used by computeCombat, 5 reduction in changeHp, 6 chance for rollChance, 11
	 * experience threshold, 19 level, 25 and 26 recorded actions, 34 hero weapon selector, 35
	 * experience, 36 skill points, 38 a counter capped at 100, 40 compared with the profession
	 * tier.
	 */
	public int[] stats;
	public int[] statusEffects;
	
	public boolean active;
	public boolean canAct;
	public boolean paused;
	public int previousAction;
	public short[] shortData;
	
	/**
	 * Index of this actor's track in ActorTypes.scriptFrames[GameWorld.activeGroup], or -1 when no
	 * script drives it; frameCursor is the current 9-byte record within that track.
	 */
	public int frameIndex;
	public int frameCursor;
	public byte[][] collisionData;
	public byte[][] hurtData;
	public short effectTimer;
	public short effectValue;
	public byte[] rawData;
	
	public boolean triggered;
	/**
	 * pendingFlags is shared and consumed by applyCameraOffset; fallbackFlags supplies the
	 * per-actor offset bytes whenever the pending ones are zero.
	 */
	public static int pendingFlags;
	public int fallbackFlags;
	
	/**
	 * Camera target used by applyCameraOffset when the 0x2000000, 0x4000000 or 0x8000000 bits are
	 * set.
	 */
	public static int sharedX;
	public static int sharedY;
	
	public int cameraTargetY;
	
	/**
	 * Fixed-point displacement for this tick, set by resolveCollision or copied from velocity, and
	 * consumed and zeroed by integrateMovement.
	 */
	public int stepX;
	public int stepY;
	/**
	 * oldBox holds the start box of resolveCollision; solidBounds is an optional clamp rectangle
	 * that sweepBox applies once and then clears.
	 */
	public short[] oldBox;
	public short[] solidBounds;

	public boolean hasSolidBounds;
	/**
	 * moveFlags bits seen here: 0x1000000 turns on collision in moveWithVelocity, 0x1 the ground
	 * probe, 0x8 stopping when the probe finds nothing, 0x10 proportional clipping, and 0x20
	 * freezes integration. pushX and pushY add to velocity for one move only.
	 */
	public int moveFlags;
	public int pushX;
	public int pushY;
	
	public boolean facingLeft;

	/**
	 * Bits written during a move: 1 probe active, 2 probe stopped, 4 horizontal block, 8 vertical
	 * block or slope snap, 64 or 128 slope orientation, 256 steeper slope.
	 */
	public int collisionResult;
	private int[] contactBoxA;
	private int[] contactBoxB;
	private short[] clippedBox;
	/**
	 * Incremented whenever a ladder tile is seen; only the constructor zeroes it.
	 */
	public int contactCount;
	
	/**
	 * The contact flags below are set by scanTileContacts and, for the target actor, by
	 * updateContactFlags; clearContacts resets all of them except onLadder, which the scan
	 * recomputes.
	 */
	public boolean onLadder;
	public boolean hitWall;
	public boolean hitCeiling;
	public boolean hitLeftWall;
	public boolean hitRightWall;
	public boolean hitFloor;
	public boolean touchedHazard;
	public boolean touchedSpike;
	public boolean atLeftEdge;
	public boolean atRightEdge;
	public boolean slopeLeft;
	public boolean slopeRight;
	public boolean onEdge;
	public int slopeDir;
	
	/**
	 * Static, so the safe-zone result comes from whichever actor was scanned last; applyHit reads
	 * it for the hero.
	 */
	public static boolean inSafeZone;
	public static int safeZoneY;
	
	public static boolean pauseRequested;
	/**
	 * Makes the right-hand test in clampToBounds fire one pixel before the edge, while the snap
	 * itself uses no margin.
	 */
	private static int edgeMargin=1;

  /**
   * Bit n of each mask stands for tile type n from TileMap.tileAt; tileMask turns them into result
   * bits 4 (stepMask), 8 (blockMask) and 512 (slipMask).
   */
  public static int slipMask;
  public static int blockMask;
  public static int stepMask;
  /**
   * Per box-edge index 0 to 3, these turn a blocking tile index into the boundary pixel: edges 0
   * and 1 stop at (tile+1)*16, edges 2 and 3 at tile*16-1.
   */
  private static final short[] edgeAdd;
	private static final short[] edgeSub;
  public int[] itemSlots;
  /**
   * Filled by computeCombat: 0 reaction motion, 1 animation speed, 2 signed knockback in pixels, 3
   * damage, 4 attacker direction.
   */
  public int[] combatParams;
	/**
	 * Direction used by applyMotionStep; 0 means use the facing. setMotion resets it, so it has to
	 * be assigned after any setMotion call.
	 */
	public int moveSpeed;
	public boolean launched;
	/**
	 * Results of resolveActorContact: -1 means no contact on that side and 10 means contact.
	 */
	public byte contactLeft;
	public byte contactBottom;
	public byte contactRight;
	public byte contactTop;
	/**
	 * Tells resolveActorContact which sides of the target block: 0x2 when falling onto it, 0x1
	 * when rising into it, 0x4 and 0x8 for the two horizontal placements.
	 */
	public int blockMaskBits;
	public Actor target;
	public Animation shadowAnim;
	/**
	 * Each element is a String[3] of {text, age, type}, written by addFloatingText and aged by
	 * renderFloatingTexts.
	 */
	public Vector floatingTexts;
	public int bubbleId;
	public Animation bubbleAnim;
	public boolean dodged;
	public short dodgeChance;
	public boolean criticalHit;
	/**
	 * Guards dropRewards so rewards are paid at most once between resets.
	 */
	public boolean skillUsed;
	public String levelText;

	static {
		// blockMask is stepMask plus 128, so tile type 7 blocks only vertical sweeps, while every
		// type that blocks horizontally also blocks vertically.
		slipMask=131072;
		blockMask=101504;
		stepMask=101376;
		edgeAdd=new short[]{1,1,0,0};
		edgeSub=new short[]{0,0,-1,-1};
	}

	/**
	 * sourceSlot starts at -1, so getStat on an actor with a negative id returns 0 until spawn
	 * assigns a template.
	 */
	public Actor(){
    	this.stats=new int[42];
    	this.statusEffects=new int[23];
    	this.frameCursor=0;
    	this.effectValue=0;
    	this.oldBox=new short[4];
    	this.solidBounds=new short[4];
    	this.contactBoxA=new int[4];
    	this.contactBoxB=new int[4];
    	this.clippedBox=new short[4];
    	this.contactCount=0;
    	this.combatParams=new int[5];
    	this.floatingTexts=new Vector();
    	this.bubbleId=-1;
    	this.criticalHit=false;
    	this.levelText="";
    	this.sourceSlot=-1;
    	this.itemSlots=new int[Actor.slotCount];
	}

	/**
	 * Puts the actor back into its starting runtime state; the animation is built here, then
	 * motion is loaded and the actor is registered with GameState.
	 */
	public void reset(){
		this.velX=0;
		this.velY=0;
		this.accelX=0;
		this.accelY=0;
		this.stunTimer=0;
		this.attackTimer=0;
		// Setting 0x400000 before the setMotion call below makes that call read the first frame's
		// velocity and acceleration, replacing the zeros set above.
		this.addFlags(1077936128);
		this.prevX=this.posX;
		this.prevY=this.posY;
		this.moved=false;
		this.sourceSlot=-1;
		this.knockedBack=false;
		this.summoned=false;
		this.ignoreSolid=false;
		this.skillUsed=false;
		this.launched=false;
		// The animation is built only once per object and kept across later resets; an animationId
		// of -1 leaves it null, and setMotion then prints a message and returns.
		if(this.animation==null && this.animationId!=-1){
			this.animation=new Animation(ActorTypes.animTemplates[this.animationId],posX>>10,posY>>10);
		}
		for(int i=0;i<this.statusEffects.length;i++){
			this.statusEffects[i]=0;
		}
		this.frameIndex=-1;
		this.target=null;
		this.floatingTexts.removeAllElements();
		this.setMotion(motionId);
		GameState.register(this);
		this.addFlags(1074266112);
		this.active=true;
		this.paused=false;
		// safeZoneY is static, so resetting any actor clears the safe-zone height for all.
		Actor.safeZoneY=0;
		this.pendingAction=-1;
	}

	/**
	 * Frees the slot unless it is already free, a script group is running and this actor follows a
	 * track, or flag 0x100 is set.
	 */
	public final boolean tryDeactivate(){
		if(this.slot<0){
			return false;
		}
		if(GameWorld.activeGroup>=0){
			if(this.frameIndex>=0){
				return false;
			}
		}
		if(this.hasFlag(-2147483392)){
			return false;
		}
		this.slot=-1;
		return true;
	}

	/**
	 * Binds a free slot to actorId and loads class, position, layer, animation, priority, motion
	 * and action from that id's table record.
	 */
	public final boolean activate(int slot,int actorId,boolean skipLinkCheck){
		if(this.slot>=0){
			return false;
		}
		this.actorId=actorId;
		if(this.actorId>=0){
			// Flags persisted by despawn or selectControlled come back here; with bit 0x2 set the
			// activation is refused unless skipLinkCheck is true.
			flagBits=getStat(2);
			if(!skipLinkCheck){
				if(hasFlag(-2147483646)){
					return false;
				}
			}
			this.classId=this.getStat(0);
			// Stat entries 8 and 9 hold pixel coordinates, so multiplying by 1024 gives fixed
			// point: 40 becomes 40960.
			this.posX=this.getStat(8)*1024;
			this.posY=this.getStat(9)*1024;
			this.layer=this.getStat(5);
			this.animationId=ActorTypes.animIds[classId];

			if(Debug.enabled){
				if(hasFlag(-2147483640)){
					if(animationId>0){
						if(ActorTypes.animTemplates[animationId]==null){
							System.out.println("I'm are a foolish pig~~~ToT");
							System.out.println("m_classID>>="+classId+"   Animationsi's flag is not seleceted");
						}
					}
				}
			}
			this.priority=this.getStat(4);
			this.motionId=this.getStat(7);
			this.action=this.getStat(3);
		} else{
			flagBits=-2147483636;
		}
		this.slot=slot;
		return true;
	}

	  /**
	   * Clears every reference to this actor held as a target, by itself, by the hero and by each
	   * actor in the GameWorld.listHead list, then releases the animation.
	   */
	  public final void releaseResources(){
	    if(this.target!=null){
	      this.target=null;
	    }
	    if(GameWorld.hero.target==this){
	      GameWorld.hero.target=null;
	    }
	    Actor otherObj=null;
	    // Walks the actor list by GameWorld.nextLinks until the -1 terminator.
	    int other=GameWorld.listHead;
	    while(other!=-1){
	      otherObj=GameWorld.actors[other];
	      if(otherObj.target==this){
	        otherObj.target=null;
	      }
	      other=GameWorld.nextLinks[other];
	    }
	    if(this.animation!=null){
	      this.animation.release();
	      this.animation=null;
	    }
	  }

	  /**
	   * Marks the actor removed, saves its flags to the table and releases its resources; it does
	   * not clear slot itself.
	   */
	  public final void despawn(boolean effectFlag){
	    if(this.slot<0){
	      return;
	    }
	    this.addFlags(-2147483520);
	    this.clearFlags(-2147483392);
	    // Bit 0x2 saved into stat entry 2 is what makes a later activate refuse this id unless
	    // skipLinkCheck is set.
	    this.addFlags(-2147483646);
	    if(effectFlag){
	      this.addFlags(-2147483584);
	    }
	    this.velX=0;
	    if(this.actorId>=0){
	      this.setStat((short)2,flagBits&0x300000ff);
	    }
	    int removed=this.slot;
	    int next=GameWorld.nextLinks[removed];
	    Actor actorToRemove=GameWorld.getActor(this.slot);
	    if(actorToRemove!=null){
	      this.releaseResources();
	      // If a list walk is currently positioned on this actor, its cursor moves to the next
	      // link so the walk is not left on a removed entry.
	      if(GameWorld.listCursor==removed){
	        GameWorld.listCursor=next;
	      }
	    }
	    this.setStat((short)2,flagBits&0x300000ff);
	  }

  /**
   * Writes into the shared table only for table-backed actors; spawned copies never write, even
   * though they read through sourceSlot.
   */
  public final void setStat(short index,int value){
    if(this.actorId<0){
      return;
    }
    if(this.actorId >= 0){
    	// Only the low byte of index selects the entry, and the value is cast to short, so 40000
    	// is stored as -25536.
    	ActorTypes.statValues[(index & 0xFF) + ActorTypes.statBases[this.actorId]] = (short)value;
    } 
  }

  public static final void setStatById(int id,short index,int value){
    if(id<0){
      return;
    }
    ActorTypes.statValues[(index & 0xFF) + ActorTypes.statBases[id]] = (short)value;
  }

  /**
   * True only when every bit of the masked flag is set, not just any of them.
   */
  public final boolean hasFlag(int flag){
    int mask=(flag & 0x3FFFFFFF);
    if((this.flagBits&mask) == mask){
      return true;
    }
    return false;
  }

  /**
   * A direction of zero leaves both the flag and the animation facing unchanged.
   */
  public final void setFacing(int direction){
    if(direction<0){
      this.addFlags(-2147483647);
      if(this.animation!=null){
    	  this.animation.facing=-1;
      }
    } else if(direction>0){
      this.clearFlags(-2147483647);
      if(this.animation!=null){
    	  this.animation.facing=1;
      }
      
    }
  }

  /**
   * Turns toward the other actor by the sign of the x difference; equal x leaves facing unchanged.
   */
  public final void faceActor(Actor actor){
    setFacing(actor.posX - posX);
  }

  public final int getDirection(){
    if(this.hasFlag(-2147483647)){
      return -1;
    }
    return 1;
  }

  /**
   * Returns 1 only for exactly 1; 0, 2 and every negative value give -1.
   */
  public final int signOf(int value){
    if(value==1){
      return 1;
    }
    return -1;
  }

  public final void setPixelPosition(int x,int y){
    this.posX=x<<10;
    this.posY=y<<10;
  }

  /**
   * XOR with 1 keeps the sign of the difference and XOR with -1 inverts it. Facing right at x 100
   * with the other at x 200, -100^1 is negative and the result is true; facing left, equal
   * positions also count as facing.
   */
  public final boolean isFacingActor(Actor other){
    if((this.posX-other.posX^getDirection())<0){
      return true;
    }
    return false;
  }

  public final void addFlags(int flags){
    this.flagBits|=(flags & 0x3FFFFFFF);
  }

  public final void clearFlags(int flags){
    this.flagBits&=~(flags & 0x3FFFFFFF);
  }

  /**
   * True when any bit of mask is set in the class's type flags.
   */
  public final boolean hasMapFlag(int mask){
    if((ActorTypes.typeFlags[this.classId]&mask)!= 0){
      return true;
    }
    return false;
  }

	  /**
	   * Compares both actors' primary boxes (boxData 0 to 3) in world pixels.
	   */
	  public final boolean collidesWith(Actor other){
	    this.fillBounds(1,scratchBox1);
	    other.fillBounds(1,scratchBox2);
	    return Trig.boxesOverlap(scratchBox1,scratchBox2);
	  }

  /**
   * Copies table entries 10 to 13 of the type's record; triggerRectTouches compares them directly
   * with a world box, so they are used as world pixel coordinates.
   */
  public static final short[] readBounds(int typeId,short[] outOffsets){
    System.arraycopy(ActorTypes.statValues, ActorTypes.statBases[typeId] + 10, outOffsets, 0, 4);
    return outOffsets;
  }

  /**
   * Spawned copies (negative actorId) read the template's record through sourceSlot. Only the low
   * byte of index is used, so getStat(16400) reads entry 16.
   */
  public final short getStat(int index){
    if(this.actorId<0){
      return this.getStatOf(index,this.sourceSlot);
    }
    return ActorTypes.statValues[(index & 0xFF) + ActorTypes.statBases[this.actorId]];
  }

  public final short getStatOf(int index,int actorId){
    if(actorId<0){
      return 0;
    }
    return ActorTypes.statValues[(index & 0xFF) + ActorTypes.statBases[actorId]];
  }

  /**
   * Type 1 selects boxData 0 to 3 and any other type selects 4 to 7; the box is then shifted by
   * the pixel position.
   */
  public final void fillBounds(int type,short[] outBounds){
    int offset=(type==1 ? 0:4);
    System.arraycopy(this.animation.boxData,offset,outBounds,0,4);
    Trig.offsetBox(outBounds,this.posX >>10,this.posY >> 10);
  }

  public final void fillRawBounds(int type,short[] outBounds){
    int offset=(type==1? 0:4);
    System.arraycopy(this.animation.boxData,offset,outBounds,0,4);
  }

  /**
   * Frame bytes are whole pixels, so shifting by 10 gives fixed point: a byte of 3 becomes 3072. X
   * values are negated when facing left.
   */
  public final void readFrameMotion(){
    byte[] frameData=this.animation.readFrameData();
    this.velX=frameData[0]<<10;
    this.velY=frameData[1]<<10;
    this.accelX=frameData[2]<<10;
    this.accelY=frameData[3]<<10;
    if(this.hasFlag(-2147483647)){
      this.velX=-this.velX;
      this.accelX=-this.accelX;
    }
  }

  /**
   * An action of -1 is ignored and returns false; otherwise the action is written into stat entry
   * 3, the previous and new actions are recorded in stats 25 and 26, and action 4 pays rewards.
   */
  public boolean setAction(int action){
    if(action==-1){
      return false;
    }
    setStat((short)3,action);
    previousAction=this.action;
    this.action=action;
    this.animation.playAction(15);
    recordActions((short)this.previousAction,(short)this.action);
    this.attackTimer=0;
    if(action==4){
      dropRewards();
    }
    return true;
  }

  /**
   * motionId is updated even when there is no animation or sprite, in which case nothing else
   * happens.
   */
  public final void setMotion (int motion){
    motionId=motion;
    if(animation==null|| animation.sprite==null){
    	System.out.println("actorID>>>"+actorId+" , aiID>>>"+ActorTypes.typeOf[classId]+">>>>的动画数据为null");
        return;
    }
    animation.facing=getDirection();
    animation.setPosition(posX >> 10,posY >> 10);
    // A failure while loading the motion is printed and swallowed, so the actor continues with
    // whatever the animation holds.
    try{
    	animation.loadAnim(motion);
    } catch(Exception e){
       e.printStackTrace();
    }
    // The frame motion is read only once the animation-loaded flag is set, which means on the
    // second and later setMotion calls.
    if(this.hasFlag(1077936128)){
      this.readFrameMotion();
    }
    this.addFlags(1077936128);
    // Clears any knockback direction, so applyMotionStep falls back to facing until launchAttack
    // sets it again.
    moveSpeed=0;
  }
  
  public final void updateAnimation(){
    if(this.animation==null){
      return;
    }
    this.animation.advance();
  }

  /**
   * Does nothing while the hero has no hit points; otherwise the previously controlled actor
   * leaves its script and is despawned, and this one takes its place.
   */
  public final void selectControlled(){
    if(GameWorld.hero.stats[0]<= 0){
      return;
    }
    if(GameWorld.controlled!=null && GameWorld.controlled != this){
      GameWorld.controlled.frameIndex=-1;
      GameWorld.controlled.despawn(false);
    }
    this.addFlags(-2147483646);
    if(this.actorId>=0){
      this.setStat((short)2,this.flagBits&0x300000ff);
    }
    GameWorld.activeGroup=GameWorld.resolveGroup(this.actorId);
    GameWorld.controlledId=this.actorId;
    GameWorld.controlled=this;
    // Resetting frameCode to -1 makes the next stepFrames search its track from the start.
    GameWorld.frameCode=-1;
  }

  /**
   * Plays this actor's script track against GameWorld.frameCode. Each record is 9 bytes: bytes 0-1
   * the frame code, byte 2 a motion, bytes 4-5 x, bytes 6-7 y, byte 8 flags. The loop moves
   * frameCursor until it matches or brackets the code, applies a matched record, and then either
   * interpolates position or integrates velocity.
   */
  public final void stepFrames(){
	  byte[][] frames=ActorTypes.scriptFrames[GameWorld.activeGroup];
	  byte[] frame=frames[this.frameIndex];
	  int stride=9;
	  int count=frame.length/stride;
	  int base;
	  byte flags=0;
	  while(true){
		  base=this.frameCursor*stride;
		  flags=frame[base + 8];
		  if(GameWorld.frameCode==Trig.readShort(frame[base+0], frame[base+0+1])){
			  // Record effects are applied only on ticks where frameCounter is a multiple of 3,
			  // the rate at which frame codes advance.
			  if(GameWorld.frameCounter%3==0){
				  // Flag byte: bit 2 clears flag 0x8 and its absence sets it, bit 1 faces left,
				  // bit 8 ends the script, and bit 4 ends it with a despawn unless this is the
				  // controlled actor.
				  if((flags&2)==2){
					  clearFlags(-2147483640);
				  } else{
					  addFlags(-2147483640);
				  }
				  if((flags&1)==1){
					  addFlags(-2147483647);
				  } else{
					  clearFlags(-2147483647);
				  }
				  if((flags&8)==8){
					  this.frameIndex=-1;
					  return;
				  }
				  if((flags&4)==4 && this.actorId!=GameWorld.controlledId){
					  this.frameIndex=-1;
					  despawn(false);
					  return;
				  }
				  int motion=frame[base+2]&0xFF;
				  this.posX=Trig.readShort(frame[base+4], frame[base+4+1])<<10;
				  this.posY=Trig.readShort(frame[base+6], frame[base+6+1])<<10;
				  // For actors whose type is 2, motions 1 and 2 show and hide the HUD, 9, 10 and
				  // 11 select HUD entries, and other motions except 12 and 13 notify GameWorld
				  // when the animation id is 3.
				  if(ActorTypes.typeOf[this.classId]==2){
					  if(motion==1){
						  Hud.setShown(true);
					  } else if(motion==2){
						  Hud.setShown(false);
					  }
					  if(motion==9){
						  Hud.select(1);
					  } else if(motion==10){
						  Hud.select(2);
					  } else if(motion==11){
						  Hud.select(0);
					  } else if(motion!=12 && motion!=13 && this.animationId==3){
						  GameWorld.onScriptStep();
					  }
				  }
				  setMotion(motion);
			  }
			  break;
		  }
		  int lastBase=frame.length-stride;
		  int lastFrame=Trig.readShort(frame[lastBase+0], frame[lastBase+0+1])&0xFFFF;
		  // Stops searching when the code lies past the last record or strictly between the
		  // current record and the next one, since no record matches yet.
		  if(GameWorld.frameCode>lastFrame
				  || GameWorld.frameCode>Trig.readShort(frame[base+0], frame[base+0+1])
				  && GameWorld.frameCode<Trig.readShort(frame[base+stride+0], frame[base+stride+0+1])){
			  break;
		  }
		  int currentFrame=Trig.readShort(frame[base+0], frame[base+0+1]);
  		  // Moving back past the first record means the script has not started for this code, so
  		  // flag 0x8 is cleared and the cursor is held at 0.
  		  if(GameWorld.frameCode<currentFrame){
  			  this.frameCursor--;
  			  if(this.frameCursor<0){
  				  clearFlags(-2147483640);
  				  this.frameCursor=0;
  				  return;
  			  }
  			  continue;
  		  }
		  int nextFrame=Trig.readShort(frame[base+stride+0], frame[base+stride+0+1]);
		  if(GameWorld.frameCode>=nextFrame){
			  this.frameCursor++;
		  }
	  }
	  // Actors without velocity or acceleration glide linearly between the current record's
	  // position and the next one's.
	  if(this.velX==0&& this.velY==0&& this.accelX==0&& this.accelY==0){
		  if(this.frameCursor<count-1){
			  int x0=Trig.readShort(frame[base+4], frame[base+4+1]);
			  int y0=Trig.readShort(frame[base+6], frame[base+6+1]);
			  int x1=Trig.readShort(frame[base+stride+4], frame[base+stride+4+1]);
			  int y1=Trig.readShort(frame[base+stride+6], frame[base+stride+6+1]);
			  // script frames advance every third tick
			  int len=(Trig.readShort(frame[base+stride+0], frame[base+stride+0+1])-Trig.readShort(frame[base+0], frame[base+0+1]))*3;
			  int age=GameWorld.frameCounter-Trig.readShort(frame[base+0], frame[base+0+1])*3;
			  // With the current code 10 at x 0 and the next code 12 at x 60, len is 6 ticks; at
			  // frameCounter 33 age is 3, giving x 30.
			  this.posX=(x0+(x1-x0)*age/len)<<10;
			  this.posY=(y0+(y1-y0)*age/len)<<10;
		  }
		  return;		
	  } else{
		  // Actors that have motion move by it instead, scaled for slow motion.
		  this.velX+=scaleByMode(this.accelX);
		  this.velY+=scaleByMode(this.accelY);
		  this.posX+=scaleByMode(this.velX);
		  this.posY+=scaleByMode(this.velY);
	  }
  }

  /**
   * In slow motion values are divided by 3 with truncation toward zero: 1000 becomes 333 and
   * anything from -2 to 2 becomes 0.
   */
  public final int scaleByMode(int value){
    if(Settings.slowMotion){
      return value/3;
    }
    return value;
  }

  /**
   * Only actors with a layer of 0 or more can interact, so spawned copies (layer -1) never do; the
   * result is whatever triggered holds after GameState.enqueue.
   */
  public final boolean tryInteract(){
    if(this.layer> -1 && !this.triggered && !GameState.busy){
      GameState.enqueue(this);
      this.clearRecordedActions();
      if(this.triggered){
        return true;
      }
    }
    return false;
  }

  public final void recordActions(short previous,short current){
    this.stats[25]=current;
    this.stats[26]=previous;
  }

  public final void clearRecordedActions(){
    this.stats[25]=-1;
    this.stats[26]=-1;
  }

  /**
   * Builds a camera target from this actor's position plus offsets packed in pendingFlags, falling
   * back per byte to fallbackFlags. The low byte sets the vertical offset, the second byte the
   * horizontal one, and the top bits hold or override axes.
   */
  public final void applyCameraOffset(){
    int combined=(Actor.pendingFlags&~0xFFFFFF)
        |((pendingFlags&0xFF)!=0 ? pendingFlags : fallbackFlags)&0xFF
        |((pendingFlags&0xFF00)!=0 ? pendingFlags : fallbackFlags)&0xFF00;
    // With bit 0x10000000 or 0x40000000 set the vertical target is held, and with 0x20000000 also
    // set it copies Camera.targetY.
    if(((combined&0x10000000)!= 0) || ((combined&0x40000000)!= 0)){
      if((combined&0x20000000)!=0){
        cameraTargetY=Camera.targetY;
      }
    } else{
      // A low byte of 8 centres on the actor; 10 puts the target 44 pixels (2*22) smaller than the
      // pixel y.
      cameraTargetY=(posY>>10)-(((combined&0xFF)-8)* 22);
    }
    // The offset is ((second byte*256-8192)>>10)*22: byte 0x20 gives 0 and byte 0x24 gives 22
    // pixels. It is mirrored when facing left unless pendingFlags supplies its own byte.
    int px=((combined&0xFF00)-8192>>10)* 22;
    if(this.getDirection()==-1&& (pendingFlags&0xFF00)==0){
      px=-px;
    }
    int tx=(posX>> 10)-px;
    if((combined&0x2000000)!=0){
      tx=Actor.sharedX;
      this.clampToFrame();
    } else if((combined&0x4000000)!= 0){
      cameraTargetY=Actor.sharedY;
    } else if((combined&0x8000000)!=0){
      tx=Actor.sharedX;
      cameraTargetY=Actor.sharedY;
      this.clampToFrame();
    }
    if((combined&0x40000000)!=0){
      tx=Camera.targetX;
      cameraTargetY=Camera.targetY;
    }
    Camera.setTarget(tx,cameraTargetY);
    // pendingFlags is cleared only when no hold or override bit is set, so plain offsets last one
    // call while held modes persist.
    if((combined&0x2000000)== 0&& (combined&0x4000000)== 0&& (combined&0x8000000)== 0&& (combined&0x10000000)== 0&& (combined&0x40000000)== 0&& (combined&0x20000000)==0){
      pendingFlags=0;
    }
  }

  /**
   * Keeps the actor within 180 pixels either side of Camera.targetX, inset by the box edge on the
   * facing side; it stops only when velocity points at the edge. With targetX 500 and an edge of
   * -12, the left limit is pixel 332.
   */
  public final void clampToFrame(){
    int d=this.getDirection()==1 ? animation.boxData[0] : animation.boxData[2];
    if(posX<=((Camera.targetX - 180)+ Math.abs(d))<<10 && velX<=0){
      posX=(Camera.targetX-180+Math.abs(d))<<10;
      velX=accelX=0;
    } else if(posX>=((Camera.targetX+180)-Math.abs(d))<<10 && velX>=0){
      posX=(Camera.targetX+180-Math.abs(d))<<10;
      velX=accelX=0;
    }
  }

  /**
   * Same clamp against bounds[0] and bounds[2]; when it snaps the hero it also clears the hero's
   * stuck state.
   */
  public final void clampToBounds(short[] bounds){
    int margin=Actor.edgeMargin;
    int d=this.getDirection()==1 ? animation.boxData[0] : animation.boxData[2];
    if(posX<=(bounds[0]+Math.abs(d))<<10 && velX<=0){
      posX=(bounds[0]+Math.abs(d))<<10;
      accelX=velX=0;
      if(this==GameWorld.hero){
        GameWorld.hero.stuck=false;
      }
    } else if(posX>=((bounds[2]-Math.abs(d))-margin)<<10 && velX>=0){
      posX=(bounds[2]-Math.abs(d))<<10;
      accelX=velX=0;
      if(this==GameWorld.hero){
        GameWorld.hero.stuck=false;
      }
    }
  }

  public final void decrementStun(){
	    stunTimer--;
	    if(this.stunTimer<=0){
	      stunTimer=0;
	    }
	  }

  /**
   * Clears the per-tick collision inputs and disables solidBounds before a new move.
   */
  public final void resetContact(){
    this.moveFlags=0;
    this.pushX=0;
    this.pushY=0;
    this.collisionResult=0;
    this.setSolidBounds(null);
  }

  public final void setSolidBounds(short[] bounds){
    if(bounds==null){
      // Null means unbounded: the bounds are set to -32767 and 32767 so no box edge can fall
      // outside them.
      this.solidBounds[0]=this.solidBounds[1]=(short)(-((1<<15)-1));
      this.solidBounds[2]=this.solidBounds[3]= (short)(0x7fff);
      this.hasSolidBounds=false;
      return;
    }
    System.arraycopy(bounds,0,this.solidBounds,0,4);
    this.hasSolidBounds=true;
  }

  /**
   * Collision-enabled actors first get clipped steps from resolveCollision, then have their tile
   * contacts scanned at the box shifted by that step; other actors simply step by their velocity.
   */
  public final void moveWithVelocity(){
    if((this.moveFlags&0x1000000)!=0){
      this.resolveCollision();
      this.fillBounds(1,Actor.scratchBox1);
      if(this.stepX!=0){
        Actor.scratchBox1[0]+=(scaleByMode(this.stepX)>> 10);
        Actor.scratchBox1[2]+=(scaleByMode(this.stepX)>> 10);
      }
      if(this.stepY!=0){
        Actor.scratchBox1[1]+=(scaleByMode(this.stepY)>>10);
        Actor.scratchBox1[3]+=(scaleByMode(this.stepY)>>10);
      }
      this.scanTileContacts(Actor.scratchBox1,this.getDirection(),0);
    } else{
      this.collisionResult=0;
      this.stepX=this.velX;
      this.stepY=this.velY;
    }
    // onTick runs after the position update; pushX and pushY are cleared afterwards so a push
    // affects one move only.
    this.integrateMovement();
    onTick();
    this.pushY=0;
    this.pushX=0;
  }

  /**
   * Applies the step from resolveCollision, then integrates acceleration into velocity.
   */
  public final void integrateMovement(){
    // landingY records the hero's height on the tick vertical velocity turns from zero or upward
    // to downward.
    if(this==GameWorld.hero){
      if(this.velY<=0 && (this.velY+scaleByMode(this.accelY))>0){
        GameWorld.hero.landingY=this.posY;
      }
    }
    // Moves with bit 0x20 set, and the hero in action 18, freeze both position and velocity.
    if((this.moveFlags&0x20)==0 && (this!=GameWorld.hero || GameWorld.hero.action!=18)){
      this.posX+=scaleByMode((this.stepX));
      this.posY+=scaleByMode((this.stepY));
      this.velX+=scaleByMode(this.accelX);
      this.velY+=scaleByMode(this.accelY);
    }
    this.stepY=this.stepX=0;
  }

  /**
   * Integrates without any collision or step clipping.
   */
  public final void applyVelocity(){
    this.posX+=scaleByMode(this.velX);
    this.posY+=scaleByMode(this.velY);
    this.velX+=scaleByMode(this.accelX);
    this.velY+=scaleByMode(this.accelY);
  }

  /**
   * Forces a 10 pixel per tick (10240) downward move through the normal collision path, then
   * zeroes vertical velocity.
   */
  public final void fallStep(){
    this.velY=10240;
    this.moveWithVelocity();
    this.velY=0;
  }

  /**
   * Mirrors the box data about the origin and shifts posX by left+right so the world box stays in
   * place: with left -10 and right 20 the origin moves 10 pixels and the box becomes -20 to 10,
   * still covering the same pixels. Facing, velocity and acceleration are reversed.
   */
  public final void flipHorizontal(){
    short left=this.animation.boxData[0];
    short right=this.animation.boxData[2];
    this.posX+=((left+right)<<10);
    this.animation.setBoundAt(0,-right);
    this.animation.setBoundAt(2,-left);
    short s1=this.animation.boxData[8];
    short s2=this.animation.boxData[9];
    this.animation.setBoundAt(8,-s1);
    this.animation.setBoundAt(9,-s2);
    short s3=this.animation.boxData[4];
    short s4=this.animation.boxData[6];
    this.animation.setBoundAt(4,-s3);
    this.animation.setBoundAt(6,-s4);
    this.setFacing(-this.getDirection());
    this.animation.facing=this.getDirection();
    this.velX=-this.velX;
    this.accelX=-this.accelX;
  }

  /**
   * inSafeZone is static, so clearing it here drops any safe-zone result left by another actor.
   */
  public final void clearContacts(){
    this.hitWall=false;
    this.hitLeftWall=false;
    this.hitFloor=false;
    this.touchedHazard=false;
    this.touchedSpike=false;
    this.atLeftEdge=false;
    this.atRightEdge=false;
    this.onEdge=false;
    this.slopeLeft=false;
    this.slopeRight=false;
    this.hitRightWall=false;
    this.hitCeiling=false;
    Actor.inSafeZone=false;
  }

  /**
   * Classifies the 16-pixel tiles around a pixel box by reading TileSetData.tileCodes row-major
   * with rowStride. The box is scanned along the column ahead of its leading edge, the row under
   * it, the column behind it, the column just past the lead and its top row, with each pass
   * setting its own flags. Direction picks which side leads.
   */
  public final void scanTileContacts(short[] box,int direction,int override){
    this.clearContacts();
    // A box whose bottom leaves the map vertically sets hitWall and skips every other check.
    if(box[3]>= TileMap.map.heightPx-1 || box[3]<1){
      this.hitWall=true;
      return;
    }
    if(box[1]<1){
      box[1]=1;
    }
    if(box[0]<=1){
      if(direction>0){
        this.hitLeftWall=true;
        this.hitRightWall=true;
      } else{
        this.hitCeiling=true;
      }
    }
    if(box[2]>= TileMap.map.widthPx-1){
      if(direction<0){
        this.hitLeftWall=true;
        this.hitRightWall=true;
      } else{
        this.hitCeiling=true;
      }
    }
    // Tile indices: box columns and rows, the centre column and row, and the tiles one pixel
    // outside each edge.
    int left=box[0]/16;
    int right=box[2]/16;
    int top=box[1]/16;
    int bottom=box[3]/16;
    int avgH=(box[0]+box[2])/32;
    int avgV=(box[1]+box[3])/32;
    int fbLeft=(box[0]-1)/16;
    int fbRight=(box[2]+1)/16;
    int fbTop=(box[1]-1)/16;
    int fbBottom=(box[3]+1)/16;
    int stepH;
    int endH;
    int frontCol;
    int rearCol;
    // stepH is the leading column and endH the trailing one; frontCol and rearCol are the columns
    // just outside those edges.
    if(direction>0){
      stepH=right;
      endH=left;
      frontCol=fbRight;
      rearCol=fbLeft;
    } else{
      stepH=left;
      endH=right;
      frontCol=fbLeft;
      rearCol=fbRight;
    }
    int vstart=top*TileSetData.rowStride;
    int vend=bottom*TileSetData.rowStride;
    byte centerCode=0;
    try{
      centerCode=TileSetData.tileCodes[vend+avgH];
    } catch(Exception e){
    	e.printStackTrace();
    }
    
    // Code 13 in the low six bits at the bottom row's centre column marks a ladder.
    if((centerCode&(1<<6)-1)==13){
      this.onLadder=true;
      contactCount++;
    } else{
      this.onLadder=false;
    }
    int i=vstart+frontCol;
    // Leading outside column, rows top to bottom: codes 10 or more with the low seven bits at 10
    // set hitCeiling, and code 18 marks a safe zone.
    for(int vi=top-1;vi!=bottom;vi++){
      byte code;
      if(((code=TileSetData.tileCodes[i])& 0x7F)>=10){
        if((code&0x7F)==10){
          this.hitCeiling=true;
        }
      }
      if((code&0x7F)==18){
        Actor.inSafeZone=true;
        int sy;
        // Climbs while the tile above is non-zero to find the top of the zone; safeZoneY is that
        // row's centre, so a top row of 5 gives 88.
        for(sy=i;sy-TileSetData.rowStride>=0&& TileSetData.tileCodes[sy-TileSetData.rowStride]!=0;sy-=TileSetData.rowStride){
        }
        Actor.safeZoneY=(sy/TileSetData.rowStride)*16+8;
      }
      i+=TileSetData.rowStride;
    }
    i=vstart+frontCol;
    // Leading outside column from the top row down to the centre row: code 11 with open space
    // above sets onEdge.
    for(int vi=top-1;vi!=avgV;vi++){
      byte code;
      if(((code=TileSetData.tileCodes[i])&0x3F)==11 && (TileSetData.tileCodes[i-TileSetData.rowStride]&0x7F)<10){
        this.onEdge=true;
      }
      i+=TileSetData.rowStride;
    }
    // The bottom row, moved one row down when the box bottom sits on a row's last pixel, so the
    // row under the feet is read.
    int hbase=vend+stepH;
    if(fbBottom>bottom){
      hbase+=TileSetData.rowStride;
    }
    // Walks from the leading column to the trailing column inclusive: moving right with stepH 5
    // and endH 3 visits 5, 4 and 3.
    int horiz=stepH+direction;
    while(horiz!=endH){
      horiz-=direction;
      byte hcode;
      if(((hcode=TileSetData.tileCodes[hbase])&0x3F)==11){
        this.slopeDir=((TileSetData.tileCodes[hbase +direction]&0x3F)<10) ? -direction : direction;
      }
      // Codes 10 and up except 17, tile types 4 to 9, and code 17 after a downward sweep set
      // touchedHazard; atLeftEdge and atRightEdge record a hit at the leading and trailing
      // columns.
      if((hcode&0x7F)>=10 && (hcode&0x7F)!=17 || Actor.isSolidTile(hcode) || (this.ignoreSolid && (hcode&0x7F)==17)){
        this.touchedHazard=true;
        if((hcode&0x7F)==10){
          this.touchedSpike=true;
        }
        if(horiz==stepH){
          this.atLeftEdge=true;
        }
        if(horiz==endH){
          this.atRightEdge=true;
        }
        if((hcode&0x3F)==13){
          this.onLadder=true;
          contactCount++;
        } else if(!this.onLadder){
          this.onLadder=false;
        }
      }
      if((hcode&0x7F)==18){
        Actor.inSafeZone=true;
        int sy;
        for(sy=hbase;sy-TileSetData.rowStride>=0 && TileSetData.tileCodes[sy-TileSetData.rowStride]!=0;sy-=TileSetData.rowStride){
        }
        Actor.safeZoneY=(sy/TileSetData.rowStride)*16+8;
      }
      hbase-=direction;
    }
    // Trailing outside column: codes 10 and up set hitLeftWall and code 10 also sets hitRightWall.
    i=vstart+rearCol;
    for(horiz=top-1;horiz!=bottom;horiz++){
      byte code;
      if(((code=TileSetData.tileCodes[i])&0x7F)>=10){
        this.hitLeftWall=true;
      }
      if((code&0x7F)==10){
        this.hitRightWall=true;
      }
      if((code&0x7F)==18){
        Actor.inSafeZone=true;
        int sy;
        for(sy=i;sy-TileSetData.rowStride>=0 && TileSetData.tileCodes[sy-TileSetData.rowStride]!=0;sy-=TileSetData.rowStride){
        }
        Actor.safeZoneY=(sy/TileSetData.rowStride)*16+8;
      }
      i+=TileSetData.rowStride;
    }
    // The column just past the leading edge is checked only for safe-zone tiles.
    i=vstart+stepH+direction;
    for(horiz=top-1;horiz!=bottom;horiz++){
      if(i==-1){
        break;
      }
      byte code;
      if(((code=TileSetData.tileCodes[i])&0x7F)==18){
        Actor.inSafeZone=true;
        int sy;
        for(sy=i;sy-TileSetData.rowStride>=0 && TileSetData.tileCodes[sy-TileSetData.rowStride]!=0;sy-=TileSetData.rowStride){
        }
        Actor.safeZoneY=(sy/TileSetData.rowStride)*16+8;
      }
      i+=TileSetData.rowStride;
    }
    // The top row, moved one row up when the box top sits on a row's first pixel; codes 10 and up
    // except 17 set hitFloor.
    i=vstart+stepH;
    if(fbTop<top){
      i-=TileSetData.rowStride;
    }
    horiz=stepH+direction;
    while(horiz!=endH){
      horiz-=direction;
      byte floorCode=TileSetData.tileCodes[i];
      if((floorCode&0x3F)==11 && (TileSetData.tileCodes[i+direction]&0x3F)>=10 && horiz!=endH){
        this.onEdge=true;
      }
      if((floorCode&0x7F)>=10 && (floorCode&0x7F)!=17){
        this.hitFloor=true;
      }
      i-=direction;
    }
    // An edge found together with a hit in this row is dropped when the trailing column's tile in
    // that row is code 10 or more.
    if(this.hitFloor && this.onEdge){
      byte fallCode=TileSetData.tileCodes[i+direction];
      if((fallCode&0x7F)>=10){
        this.onEdge=false;
      }
    }
  }

  /**
   * True for tile types 4 to 9 in the low six bits.
   */
  public static final boolean isSolidTile(int index){
    if((index&0x3F)>=4 && (index&0x3F)<=9){
      return true;
    }
    return false;
  }
  
  /**
   * Clips this tick's motion against tiles and yields stepX and stepY plus collisionResult bits.
   * Leading edges are extended by the motion, sweepBox clips them, the clipped pixel deltas are
   * optionally rescaled, then a slope snap adjusts the vertical step.
   */
  public final void resolveCollision(){
    this.collisionResult=0;
    this.fillBounds(1,this.oldBox);
    // A zero-width or zero-height box does not collide, leaving collisionResult 0 and the steps as
    // they were.
    if((this.oldBox[0]==this.oldBox[2]) || (this.oldBox[1]==this.oldBox[3])){
      return;
    }
    int dx=this.velX+this.pushX;
    int dy=this.velY+this.pushY;
    // When standing still with bit 0x1, a 20-pixel probe (20480) is swept up or down according to
    // facingLeft to look for ground.
    if(this.velY==0 && (this.moveFlags&0x1)!=0){
      this.collisionResult|=1;
      dy=this.facingLeft ? -20480 : 20480;
    }
    // Indices of the leading edges: 2 (right) or 0 (left) horizontally, 3 (bottom) or 1 (top)
    // vertically.
    int horizEdge=(dx>=0 ? 2 : 0);
    int vertEdge=(dy>=0 ? 3 : 1);
    System.arraycopy(this.oldBox,0,this.clippedBox,0,4);
    this.clippedBox[horizEdge]+=(dx>>10);
    this.clippedBox[vertEdge]+=(dy >> 10);
    int hit=this.sweepBox(this.oldBox,this.clippedBox,horizEdge,vertEdge);
    this.collisionResult|=hit;
    this.contactBoxA[0]=this.clippedBox[0];
    this.contactBoxA[1]=this.clippedBox[1];
    this.contactBoxA[2]=this.clippedBox[2];
    this.contactBoxA[3]=this.clippedBox[3];
    if((this.moveFlags&0x4)!=0){
      this.collisionResult|=hit;
    }
    this.contactBoxB[0]=this.oldBox[0];
    this.contactBoxB[1]=this.oldBox[1];
    this.contactBoxB[2]=this.oldBox[2];
    this.contactBoxB[3]=this.oldBox[3];
    this.contactBoxA[0]=this.clippedBox[0];
    this.contactBoxA[1]=this.clippedBox[1];
    this.contactBoxA[2]=this.clippedBox[2];
    this.contactBoxA[3]=this.clippedBox[3];
    int outDx=this.contactBoxA[horizEdge]-this.contactBoxB[horizEdge];
    int outDy=this.contactBoxA[vertEdge]-this.contactBoxB[vertEdge];
    // With bit 0x10 and a block, the movement is kept on one line. Moving 10 by 20 pixels and
    // clipped to 5 by 4, rx is 2048 and ry 5120, so outDx becomes 10240/5120 = 2 and the move is 2
    // by 4.
    if(((this.moveFlags&0x10)!=0) && ((this.collisionResult&0xc)!=0)){
      if(outDx== 0){
        outDy=0;
      } else if(outDy== 0){
        outDx=0;
      } else{
        int rx=dx/outDx;
        int ry=dy/outDy;
        if(rx>1024 && ry>1024){
          if(rx<ry){
            outDx=dx/ry;
          } else if(rx>ry){
            outDy=dy/rx;
          }
        } else{
          outDy=0;
          outDx=0;
        }
      }
    }
    // A probe that travelled its full 20 pixels found nothing; with bit 0x8 the actor stops and
    // bit 1 becomes bit 2. A probe that hit something just drops bit 1.
    if((this.collisionResult&0x1)!=0){
      if(outDy==(dy>>10)){
        if((this.moveFlags&0x8)!=0){
          outDy=0;
          outDx=0;
          this.collisionResult&=~1;
          this.collisionResult|=2;
        }
      } else{
        this.collisionResult&=~1;
      }
    }
    // When not rising, the origin is snapped so it ends one pixel above any slope surface at the
    // new position.
    if(this.velY>=0){
      int sx=(this.posX>>10)+outDx;
      int sy=(this.posY>>10)+outDy;
      int ny=this.snapToTile(sx,sy);
      if(ny>=0){
        outDy+=ny-sy-1;
        this.collisionResult|=8;
      }
    }
    // If clipping did not change the pixel move, the full fixed-point value is kept so sub-pixel
    // motion survives: 2560 stays 2560 rather than 2048.
    if((dx>>10)==outDx){
      this.stepX=dx;
    } else{
      this.stepX=(outDx<<10);
    }
    if((dy>>10)==outDy){
      this.stepY=dy;
    } else{
      this.stepY=(outDy<<10);
    }
  }

  /**
   * sweptBox, the start box grown by this tick's motion, is clipped in place. The return value
   * holds bit 4 for a block on axis and bit 8 for a block on otherAxis. Tiles are 16 pixels, hence
   * the >>4.
   */
  public final int sweepBox(short[] startBox,short[] sweptBox,int axis,int otherAxis){
    int contact=0;
    // If neither leading edge moved, there is nothing to sweep.
    if(sweptBox[axis]==startBox[axis] && sweptBox[otherAxis]==startBox[otherAxis]){
      return 0;
    }
    // The solid bounds are applied to this sweep only and then reset to unbounded.
    if(this.hasSolidBounds){
      if(sweptBox[axis]<this.solidBounds[0] || sweptBox[axis]>this.solidBounds[2]){
        sweptBox[axis]=this.solidBounds[axis];
        contact=4;
      }
      if(sweptBox[otherAxis]<this.solidBounds[1] || sweptBox[otherAxis]>this.solidBounds[3]){
        sweptBox[otherAxis]=this.solidBounds[otherAxis];
        contact|=8;
      }
      this.setSolidBounds(null);
    }
    // half biases the vertical start by one pixel when moving down. The values below are tile
    // indices of the start, trailing and new leading edges on each axis.
    int half=otherAxis>>1;
    short o0=startBox[axis];
    int o1=startBox[otherAxis]+half;
    short o2=startBox[2-axis];
    short o3=startBox[4-otherAxis];
    short n0=sweptBox[axis];
    short n1=sweptBox[otherAxis];
    int mid=o0>>4;
    int s0=o2>>4;
    int mid2=n0>>4;
    int e1=o1>>4;
    int s2=o3>>4;
    int e2=n1>>4;
    // dirA and dirB are the step directions, -1 or 1, along the horizontal and vertical axes.
    int dirA=axis-1;
    int dirB=otherAxis-2;
    // When the vertical move stays in the same row, only columns from the old leading one onward
    // are scanned; otherwise the scan begins at the trailing column.
    boolean sweepB=(e1==e2);
    int a=sweepB? mid : s0;
    int aEnd=mid2+dirA;
    int bEnd=e2+dirB;
    // Records whether this sweep goes down, which scanTileContacts uses to count code-17 tiles.
    this.ignoreSolid=(dirB==1);
    for(int outerVal=a;outerVal!=aEnd;outerVal+=dirA){
      if(!sweepB){
        sweepB=(outerVal==mid);
      }
      boolean innerFlag=!sweepB;
      for(int innerVal=sweepB? s2 : e1;innerVal!=bEnd;innerVal+=dirB){
        if(!innerFlag){
          innerFlag=(innerVal==e1);
        }
        int mask=this.tileMask(outerVal,innerVal,this.moveFlags);
        // Rows reached by the vertical move block on mask bit 8, or on bit 512 when moving down.
        // The edge is clipped and bEnd shortened so later columns stop at the same row.
        if(innerFlag && (((mask&0x8)!=0) || (((mask&512)!= 0) && (dirB==1)))){
          contact|=8;
          // Moving down into row 12 puts the bottom at 12*16-1 = 191; moving up into row 3 puts
          // the top at 64.
          sweptBox[otherAxis]=(short)(((innerVal+Actor.edgeAdd[otherAxis])<< 4)+Actor.edgeSub[otherAxis]);
          bEnd=innerVal+dirB;
          break;
        }
        // A horizontal block on bit 4 clips the leading column edge and ends the sweep.
        if(sweepB && (mask&0x4)!=0){
          contact|=4;
          sweptBox[axis]=(short)(((outerVal+Actor.edgeAdd[axis])<<4)+Actor.edgeSub[axis]);
          return contact;
        }
      }
    }
    return contact;
  }

  /**
   * The tile type picks a bit in each mask; Java uses only the low five bits of a shift count, so
   * types of 32 and more reuse the bits of lower types.
   */
  public final int tileMask(int col,int row,int flags){
    int t=1<<TileMap.map.tileAt(col,row);
    int bits=0;
    if((t&Actor.stepMask)!= 0){
      bits|=4;
    }
    if((t&Actor.blockMask)!= 0){
      bits|=8;
    }
    if((t&Actor.slipMask)!=0){
      bits|=512;
    }
    return bits;
  }

  /**
   * Returns the surface height in pixels under point (px,py), or -1 if no surface is found there
   * or one pixel lower. Types 4 to 6 are shallow slopes, 8 and 9 steeper ones, 12 a 45-degree
   * slope, and 7 a flat top.
   */
  public final int snapToTile(int px,int py){
    int col=px>>4;
    int row=py>>4;
    int tile=TileMap.map.tileAt(col,row);
    int bit=1<<tile;
    // Nothing at this row: look one pixel lower before giving up.
    if((bit&0x13F0)==0){
      row=(py+1)>>4;
      tile=TileMap.map.tileAt(col,row);
      bit=1<<tile;
      if((bit&0x13F0)==0){
        return -1;
      }
    } else if((bit&0x80)!=0){
      tile=TileMap.map.tileAt(col,--row);
      bit=1<<tile;
      if((bit&0x13F0)==0){
        ++row;
        tile=TileMap.map.tileAt(col,row);
        bit=1<<tile;
      }
    }
    int result;
    // The offset within the tile is mirrored when bit 0x80 of TileSetData.tileFlags is clear, and
    // the orientation is recorded in collisionResult.
    if((bit&0x1370)!=0){
      int offset=px&0xF;
      if((TileSetData.tileFlags&0x80)==0){
        offset=16-offset;
        this.collisionResult|=64;
      } else{
        this.collisionResult|=128;
      }
      if((bit&0x70)!= 0){
        // Type 4 at row 10 with a mirrored offset of 10 gives 176 - (32+10)/3 = 162.
        result=((row+1)<<4)-((6-tile<<4)+offset)/3;
      } else if((bit&0x300)!=0){
        result=((row+1)<<4)-((9-tile<<4)+offset)/2;
        this.collisionResult|=256;
      } else{
        result=((row+1)<<4)-offset;
      }
    } else{
      result=row<<4;
    }
    return result;
  }

  /**
   * Compares this actor's second box (boxData 4 to 7) with the other's primary box, in world
   * pixels.
   */
  public final boolean overlapsActor(Actor other){
    if(other!=null){
      fillBounds(2,scratchBox1);
      other.fillBounds(1,scratchBox2);
      return Trig.boxesOverlap(Actor.scratchBox1,Actor.scratchBox2);
    }
    return false;
  }

  /**
   * Fills this actor's combatParams for a hit from attacker on defender and returns whether the
   * hit was critical. The reaction motion, speed and knockback come from the attacker's current
   * frame.
   */
  public final boolean computeCombat(Actor defender,Actor attacker){
    boolean critical=false;
    for(int i=0;i<combatParams.length;i++){
      combatParams[i]=255;
    }
    combatParams[0]=attacker.frameLeft();
    combatParams[1]=attacker.frameTop();
    combatParams[2]= attacker.frameWidth()*attacker.getDirection();
    int damage;
    if(attacker==GameWorld.hero){
      if(attacker.action==13){
    	  int[] weaponStats;
    	  // The hero's action 13 uses entry 4 of the weapon chosen by stats[34]: 0, 1, or any
    	  // other value for weapon 2.
    	  if(GameWorld.hero.stats[34]==0){
    		  weaponStats=GameWorld.hero.weapons[0].getStats();
    	  } else if(GameWorld.hero.stats[34]==1){
    		  weaponStats=GameWorld.hero.weapons[1].getStats();
    	  } else{
    		  weaponStats=GameWorld.hero.weapons[2].getStats();
    	  }
    	  damage=weaponStats[4];
      } else{
        critical=attacker.rollChance();
        // Other hero attacks roll stats[6] for a critical hit that doubles stats[4].
        damage=attacker.stats[4]*(critical ? 2:1);
        if(critical){
          Hud.showNotice(10,100,1);
        }
        this.criticalHit=critical;
      }
      // An enemy whose stats[40] equals the hero's profession tier takes half again: 30 damage
      // becomes 45.
      if(defender instanceof Enemy){
    	  int profession=GameWorld.hero.getProfession().getTier();
    	  if(profession==1 && defender.stats[40]==1){
    		  damage+=(damage>>1);
    	  } else if(profession==2 && defender.stats[40]==2){
    		  damage+=(damage>>1);
    	  } else if(profession==3 && defender.stats[40]==3){
    		  damage+=(damage>>1);
    	  }
      }
    } else{
      damage=attacker.stats[4];
    }
    this.combatParams[3]=damage;
    this.combatParams[4]=attacker.getDirection();
    return critical;
  }

  /**
   * Returns, for each requested mask bit, whether the two primary boxes overlap after one tick of
   * closing motion. Bit 4 tests the other actor ahead in the facing direction, 8 behind, 1 above
   * and 2 below.
   */
  public final int checkBlockedDirections(Actor other,int mask){
    int result=0;
    if((mask&15)==0){
      return 0;
    }
    other.fillBounds(1,Actor.scratchBox1);
    this.fillBounds(1,Actor.scratchBox2);
    // Bit 0x10 forces the overlap test even when the actors are not closing; only closing pairs
    // have their boxes extended by velocity.
    boolean forceCheck=(mask&0x10)!=0;
    // Facing right, the other counts as ahead when it is at or right of this actor and closing.
    // Its left edge and this right edge are extended by their velocities, then restored.
    if((mask&0x4)==4){
      boolean left=false;
      int a;
      int b;
      if(!this.hasFlag(-2147483647)){
        left=!((other.velX>=0 && this.velX<=0) || other.posX<this.posX);
        a=0;
        b=2;
      } else{
        left=!((other.velX<=0 && this.velX>=0) || other.posX> this.posX);
        a=2;
        b=0;
      }
      if(forceCheck || left){
        if(left){
          Actor.scratchBox1[a]+=(other.velX>>10);
          Actor.scratchBox2[b]+=(this.velX>>10);
        }
        if(Trig.boxesOverlap(Actor.scratchBox1,Actor.scratchBox2)){
          result|= 4;
        }
        if(left){
          Actor.scratchBox1[a]-=(other.velX>> 10);
          Actor.scratchBox2[b]-=(this.velX>>10);
        }
      }
    }
    if((mask&8)== 8){
      boolean right=false;
      int a;
      int b;
      if(!this.hasFlag(-2147483647)){
        right=!((other.velX<=0 && this.velX>=0)||(other.posX>this.posX));
        a=2;
        b=0;
      } else{
        right=!((other.velX>=0 && this.velX<=0)||(other.posX<this.posX));
        a=0;
        b=2;
      }
      if(forceCheck || right){
        if(right){
          Actor.scratchBox1[a]+=(other.velX>> 10);
          Actor.scratchBox2[b]+=(this.velX>>10);
        }
        if(Trig.boxesOverlap(Actor.scratchBox1,Actor.scratchBox2)){
          result|=8;
        }
        if(right){
          Actor.scratchBox1[a]-=(other.velX>>10);
          Actor.scratchBox2[b]-=(this.velX>>10);
        }
      }
    }
    if((mask&1)==1){
      // The other counts as above when this actor's vertical centre is at or below the other's
      // bottom and they are closing.
      boolean bot=!((other.velY<=0 && this.velY>=0) || (((this.posY>>10)+((this.animation.boxData[1]+this.animation.boxData[3])/2))< ((other.posY>>10)+other.animation.boxData[3])));
      if(forceCheck || bot){
        if(bot){
          Actor.scratchBox1[3]+=(other.velY>>10);
          Actor.scratchBox2[1]+=(this.velY>>10);
        }
        if(Trig.boxesOverlap(Actor.scratchBox1,Actor.scratchBox2)){
          result|=1;
        }
        if(bot){
          Actor.scratchBox1[3]-=(other.velY>>10);
          Actor.scratchBox2[1]-=(this.velY>>10);
        }
      }
    }
    if((mask&2)==2){
      boolean top=!((other.velY>=0 && this.velY<=0) || (((this.posY>>10)+((this.animation.boxData[3]+this.animation.boxData[1])/2))>((other.posY>>10)+other.animation.boxData[1])));
      if(forceCheck || top){
        if(top){
          Actor.scratchBox1[1]+=(other.velY>>10);
          Actor.scratchBox2[3]+=(this.velY>>10);
        }
        if(Trig.boxesOverlap(Actor.scratchBox1,Actor.scratchBox2)){
          result|=2;
        }
        if(top){
          Actor.scratchBox1[1]-=(other.velY>>10);
          Actor.scratchBox2[3]-=(this.velY>>10);
        }
      }
    }
    return result;
  }

  /**
   * Pushes this actor out of the other's primary box according to blockMaskBits and records the
   * contact side; it returns true for any non-null other, even when nothing moved.
   */
  public final boolean resolveActorContact(Actor other){
    if(other==null){
      return false;
    }
    // Landing on top sets contactTop and stops all motion; rising into the underside sets
    // contactBottom and reverses vertical velocity.
    this.contactLeft=this.contactBottom=this.contactRight=this.contactTop=-1;
    int dy=(this.posY-other.posY)>>10;
    other.fillRawBounds(1,Actor.scratchBox1);
    short[] box=Actor.scratchBox1;
    if(this.velY>0){
      if((blockMaskBits&0x2)!=0){
        this.posY=other.posY+(box[1]<<10);
        this.contactTop=10;
        stepX=0;
        velX=0;
        stepY=0;
        velY=0;
        accelY=0;
        return true;
      }
    } else if(this.velY<0){
      if((blockMaskBits&0x1)!=0){
        this.posY=other.posY+(box[3]<<10);
        velY=-velY;
        stepY=velY;
        this.contactBottom=10;
        return true;
      }
    } else{
      // When not moving vertically, only exact edge adjacency counts as contact.
      if((dy+this.animation.boxData[3])==box[1]){
        this.contactTop=10;
        return true;
      } else if((dy+this.animation.boxData[1])==box[3]){
        this.contactBottom=10;
        return true;
      }
    }
    // Bit 0x4 places this actor on the other's right when facing left and on its left when facing
    // right; bit 0x8 does the opposite.
    if((blockMaskBits&0x4)!=0){
      if(this.hasFlag(-2147483647)){
        this.contactLeft=10;
      } else{
        this.contactRight=10;
      }
      if(this.contactLeft==10){
        // Leaves a one-pixel gap: other at pixel 100 with right edge 10 and this left edge -8 puts
        // this origin at 119, its left edge at 111.
        this.posX=other.posX+(other.animation.boxData[2]-this.animation.boxData[0]<<10);
        this.posX+=1024;
      } else if(this.contactRight==10){
        this.posX=other.posX+(other.animation.boxData[0]-this.animation.boxData[2]<<10);
        this.posX-=1024;
      }
    } else if((blockMaskBits&0x8)!=0){
      if(this.hasFlag(-2147483647) == false){
        this.contactLeft=10;
      } else{
        this.contactRight=10;
      }
      if(this.contactLeft==10){
        this.posX=other.posX+(other.animation.boxData[2]-this.animation.boxData[0]<<10);
        this.posX+=1024;
      } else if(this.contactRight==10){
        this.posX=other.posX+(other.animation.boxData[0]-this.animation.boxData[2]<<10);
        this.posX-=1024;
      }
    }
    return true;
  }

  /**
   * Makes the target actor act like terrain, matching the tile scan: standing on it sets
   * touchedHazard, bumping its underside sets hitFloor, and side contact sets slopeLeft in front
   * or slopeRight behind.
   */
  public final void updateContactFlags(){
    if(this.target!=null && this.resolveActorContact(this.target)){
      if(this.contactBottom==10){
        this.hitFloor=true;
      }
      if(this.contactTop==10){
        this.touchedHazard=true;
      }
      if((this.contactLeft==10&& this.getDirection()==-1)||
          (this.contactRight==10&& this.getDirection()==1)){
        this.slopeLeft=true;
      }
      if((this.contactLeft==10&& this.getDirection()==1)||
          (this.contactRight==10&& this.getDirection()==-1)){
        this.slopeRight=true;
      }
    }
  }

  /**
   * Returns the actor for actorId, allocating and resetting one when the id has no slot; returns
   * null if allocation fails.
   */
  public final Actor findActor(int actorId,boolean allowInactive){
    if(GameWorld.slotMap[actorId]<0){
      Actor newActor=GameWorld.allocActor(actorId,allowInactive);
      if(newActor==null){
        return null;
      }
      newActor.reset();
    }
    return GameWorld.actors[GameWorld.slotMap[actorId]];
  }

  /**
   * Per-tick driver; returns false when the actor is skipped this tick. Scene 2 skips every actor,
   * an interaction can start outside scenes 15 to 19 when GameState is idle, and flag 0x20 pauses
   * the actor.
   */
  public boolean tick(){
    if(GameWorld.sceneId==2){
      return false;
    }
    if(GameWorld.sceneId!=16 && GameWorld.sceneId!=19
        && GameWorld.sceneId!=15 && GameWorld.sceneId!=17 && GameWorld.sceneId!=18
        && GameState.busyCount==0&& GameState.pendingCount==0&& this.tryInteract()){
      return false;
    }
    if(this.hasFlag(-2147483616)){
      return false;
    }
    // A hit queued by attackTarget is applied before motion steps.
    this.launchAttack();
    if(this.isBlocked() && !this.active){
      return false;
    }
    // At the end of a motion whose frame has a width, the actor advances by that width.
    if(this.isMotionFinished() && this.hasMotion()){
      this.applyMotionStep();
    }
    return true;
  }

  public final boolean isBlocked(){
    return false;
  }

  /**
   * Lets this actor strike the hero at the end of a motion, when its second box overlaps the
   * hero's primary box.
   */
  public final void attackTarget(){
    this.fillBounds(2,Actor.scratchBox1);
    if((Actor.scratchBox1[0]==Actor.scratchBox1[2])||(Actor.scratchBox1[1]==Actor.scratchBox1[3])){
      return;
    }
    // A zero-sized second box or an unfinished motion means no strike.
    if(!this.isMotionFinished()){
      return;
    }

    if(overlapsActor(GameWorld.hero)){
      GameWorld.hero.stats[38]++;
      if(GameWorld.hero.stats[38]>100){
    	  GameWorld.hero.stats[38]=100;
      }
      
      Actor hitActor=GameWorld.hero;
      this.syncFrameSpeed();
      // Flag 0x800000 queues the hit; the hero applies it through launchAttack on its own tick,
      // using the combatParams filled next.
      hitActor.addFlags(1082130432);
      hitActor.computeCombat(hitActor,this);
      if(!hitActor.isFacingActor(this)){
        hitActor.flipHorizontal();
      }
      hitActor.fillBounds(1,Actor.scratchBox1);
      Actor a=null;
      // Hero stat entry 16 names an effect actor, spawned at the centre of the hero's box and
      // facing opposite to this attacker's right-facing.
      if(hitActor.getStat(16400)>=0){
        a=Actor.spawn(hitActor.getStat(16400),(Actor.scratchBox1[0]+Actor.scratchBox1[2]>>1)<< 10,(Actor.scratchBox1[3]+Actor.scratchBox1[1]>>1)<<10,this.getDirection()==-1);
      }
      if(hitActor.animationId==0){
        if(a!=null){
          a.setMotion(Trig.randomRange(0,6));
        }
      } else if(a!=null){
        a.setMotion(17);
      }
    }
  }

  /**
   * Builds a new array on each call, holding the default hit types and an empty row.
   */
  public static final byte[][] getHitTypes(){
    return new byte[][]{Actor.defaultHitTypes, new byte[0]};
  }

  /**
   * Draws the animation at the current pixel position, then the floating texts 48 pixels above the
   * origin in screen coordinates, then the bubble.
   */
  public void render(Graphics graphics){
    if(this.animation==null){
      return;
    }
    this.animation.setPosition(posX>>10,posY>>10);
    this.animation.draw(graphics, null);
    renderFloatingTexts(graphics,(posX>>10)-Camera.cameraX,(posY>>10)-Camera.cameraY-48);
    renderBubble(graphics);
  }

  /**
   * With no text the value becomes the text, so damage of -30 is stored as "-30" and later drawn
   * as a number.
   */
  public final void addFloatingText(int value,String text,byte type){
    if(text==null){
      text=""+value;
    }
    floatingTexts.addElement(new String[]{text,"0",""+type});
  }

  /**
   * Each entry is drawn and removed, then put back at the same index while it lives.
   */
  public final void renderFloatingTexts(Graphics graphics,int x,int y){
    if(floatingTexts.size()==0){
      return;
    }
    for(int i=0;i<floatingTexts.size();i++){
      String[] item=(String[])floatingTexts.elementAt(i);
      int age=Integer.parseInt(item[1]);
      int type=Integer.parseInt(item[2]);
      // Text starting with "-" is drawn for one frame only as the positive number, styled by type
      // 0 or other.
      if(item[0].startsWith("-")){
        if(type==0){
          Painter.drawNumber(0,-Integer.parseInt(item[0]),x, y,0,0);
        } else{
          Painter.drawNumber(0,-Integer.parseInt(item[0]),x, y,1,0);
        }
        floatingTexts.removeElementAt(i);
      } else{
        // Other text rises one pixel per frame from 56 pixels above, and is drawn for 20 frames,
        // ages 1 to 20.
        ++age;
        if(age>0){
          Trig.drawString(graphics,item[0],x,y-55-age,33,16764672,9262607);
        }
        floatingTexts.removeElementAt(i);
        if(age<20){
          item[1]=String.valueOf(age);
          item[2]=String.valueOf(type);
          floatingTexts.insertElementAt(item,i);
        }
      }
    }
  }

  /**
   * Clamps stats[2] to 0..stats[3] and stats[0] to 0..stats[1].
   */
  public final void clampMana(){
	    if(this.stats[2]<0){
	      this.stats[2]=0;
	    } else if(this.stats[2]>this.stats[3]){
	      this.stats[2]=this.stats[3];
	    }
	    if(this.stats[0]<0){
	      this.stats[0]=0;
	      return;
	    } else if(this.stats[0]>this.stats[1]){
	      this.stats[0]=this.stats[1];
	    }
	  }

  /**
   * Builds a bubble only when the id changes, using type 0.
   */
  public final void setBubbleId(int id){
    if(this.bubbleId!=id){
      this.bubbleId=id;
      this.createBubble(0);
    }
  }

  /*
   * 显示动画气泡
   */
  public final void createBubble(int type){
	    if(this.bubbleId==-1){
	      return;
	    }
	    short animationId=-1;
	    // Types 0 to 3 pick a shared animation; types 4 and 5 pick none.
	    switch(type){
	      case 4:{
	        animationId=-1;
	        break;
	      }
	      case 1: {
	        animationId=ActorTypes.commonAnim1;
	        break;
	      }
	      case 0:{
	        animationId=ActorTypes.commonAnim0;
	        break;
	      }
	      case 3:{
	        animationId=ActorTypes.commonAnim3;
	        break;
	      }
	      case 5:{
	        animationId=-1;
	        break;
	      }
	      case 2:{
	        animationId=ActorTypes.commonAnim2;
	        break;
	      }
	    }
	    if(animationId< 0||animationId>ActorTypes.animTemplates.length){
	    	System.out.println(">>公共动画绘制(): Public AnimationID="+animationId+", 请检测公共动画的设置是否正确！！！！！");
	    }
	    // An existing bubble is kept; a new one is centred on the box and placed 20 pixels above
	    // its top.
	    if(this.bubbleAnim==null){
	      int px=(this.posX>>10)+(this.animation.boxData[0]+this.animation.boxData[2])/2;
	      int py=(this.posY>>10)+this.animation.boxData[1]-20;
	      this.bubbleAnim=new Animation(ActorTypes.animTemplates[animationId],px, py,this.bubbleId);
	    }
	  }

  /**
   * drawAnimation returning true ends the bubble and frees its id.
   */
  public final void renderBubble(Graphics graphics){
	    if(this.bubbleAnim==null){
	      return;
	    }
	    boolean b=GameWorld.drawAnimation(graphics,this.bubbleAnim);
	    if(b){
	      this.bubbleAnim=null;
	      this.bubbleId=-1;
	    }
	  }

  /**
   * Consumes the slide distance by absolute velocity each tick. With slideX 10240 and velX 4096,
   * the remaining distance goes 6144, 2048, 0, so the actor moves on the first two calls.
   */
  public final void updateSlide(){
    if(velX==0){
      slideX=0;
    } else {
      slideX -= Math.abs(this.velX);
    }
    if(slideX<=0){
      slideX=0;
    }
    if(velY==0){
      slideY=0;
    } else {
      slideY -= Math.abs(this.velY);
    }
    if(slideY<=0){
      slideY=0;
    }
    // When both distances are exhausted the slide ends and GameState.pendingCount is decremented.
    if(slideX<=0&&slideY<=0){
      knockedBack=false;
      GameState.pendingCount--;
    }
    if(!knockedBack){
      return;
    }
    if(Camera.focus!=null){
      Camera.focus.applyCameraOffset();
    } else {
      GameWorld.hero.applyCameraOffset();
    }
    this.moveWithVelocity();
  }

  /**
   * Runs a summon sequence: wait summonDelay ticks, start summonMotion once, replay action 4
   * summonCount times, then release GameState.busyCount and either respawn or freeze on the last
   * frame.
   */
  public final void updateSummon(){
    if(this.summoned==false){
      return;
    }
    if(this.summonDelay>0){
      --this.summonDelay;
      return;
    }
    if(this.summonMotion>0 && this.summonDelay==0){
      summonDelay=-1;
      this.animation.playAction(15);
      this.setMotion(this.summonMotion);
    }
    this.updateAnimation();
    // Each time action 4 finishes counts one repeat; another repeat is started only if any remain.
    if(this.summonCount>0&& this.animation.isFinished(4)){
      --this.summonCount;
      if(this.summonCount>0){
        this.animation.playAction(4);
      }
    }
    if(this.summonCount==0){
      this.summoned=false;
      GameState.busyCount--;
      if(this.respawnOnEnd){
        this.setMotion(this.respawnMotion);
      } else{
        // Without a respawn motion, the current motion is set to its last frame so it stays there.
        int frames=animation.getFrameLength(motionId)-1;
        animation.setFrameValue(motionId,frames,1);
      }
    }
    if(Camera.focus!=null){
      Camera.focus.applyCameraOffset();
    } else{
      GameWorld.hero.applyCameraOffset();
    }
  }

  /**
   * Returns 1 or 3. Mode 1 gives 1 to everyone, mode 2 to non-zero classes, mode 0 to class 0, and
   * Hud.alert gives 1 to all.
   */
  public final int getTeamSide(){
    if(Hud.mode==1){
      return 1;
    }
    if(Hud.mode==2){
      if(this.classId!=0){
        return 1;
      }
    } else if(Hud.mode==0){
      if(this.classId==0){
        return 1;
      }
    }
    if(Hud.alert){
      return 1;
    }
    return 3;
  }

  /**
   * Creates an anonymous copy of the active actor actorId at fixed-point position px, py. It
   * returns null when the id is -1, no actor can be allocated, or the template has no slot.
   */
  public static final Actor spawn(int actorId,int px,int py,boolean faceLeft){
    if(actorId==-1){
      return null;
    }
    GameWorld.ensureLoaded(actorId);
    Actor created=GameWorld.allocActor(-1,true);
    if(created==null){
      System.out.println("****创建对象为null******");
      return null;
    }
    Actor template=null;
    if(GameWorld.slotMap[actorId]!=-1){
      template=GameWorld.actors[GameWorld.slotMap[actorId]];
      created.posX=px;
      created.posY=py;
      created.classId=template.classId;
      created.motionId=template.motionId;
      // Layer -1 keeps spawned copies out of tryInteract.
      created.layer=-1;
      created.animationId=(created.classId<0 ? -1 : ActorTypes.animIds[created.classId]);
      created.setFacing(faceLeft ? -1:1);
      created.reset();
      // Must come after reset, which sets sourceSlot to -1; from here getStat reads the template's
      // record.
      created.sourceSlot=actorId;
      if(created.motionId!=-1){
        created.setMotion(created.motionId);
      }
      created.addFlags(-2147483640);
      created.addFlags(-2147483644);
    } else{
      System.out.println("******关联对象的LinkID为null 或者 未被激活*******");
      // The allocated actor is given back through despawn when there is no template.
      created.despawn(false);
      return null;
    }
    return created;
  }

  /**
   * Returns true when damage is applied, including dodged hits. The hero takes nothing in a safe
   * zone, and stunned or already dead actors are skipped.
   */
  public final boolean applyHit(int damage){
    if(this==GameWorld.hero && Actor.inSafeZone){
      return false;
    }
    if(this.stunTimer<=0 && this.stats[0]>0){
      changeHp(-damage);
      if(!Hero.godMode){
    	  GameWorld.hero.stats[38]+=2;
        if(GameWorld.hero.stats[38]>100){
        	GameWorld.hero.stats[38]=100;
        }
      }
      // Flag 0x100000 is set on every landed hit, matching the flag changeHp sets on death.
      this.addFlags(1074790400);
      return true;
    }
    return false;
  }

  /**
   * Negative deltas are damage, positive ones heal; the result is true on every path.
   */
  public final boolean changeHp(int delta){
	    if(delta<0){
	      if(GameWorld.hero.action!=13){
	        // Unless the hero is in action 13, damage may be dodged outright.
	        if(Trig.randomRange(0,100)<=this.dodgeChance){
	          this.dodged=true;
	          return true;
	        } else if(this.stats[5]>0){
	          // Reduction keeps 10% of the damage plus what of the other 90% exceeds stats[5].
	          // With 50 damage and 20 reduction, 45-20 = 25 and -5-25 = -30.
	          int red=Math.abs(delta)*90/100-this.stats[5];
	          if(red<0){
	            red=0;
	          }
	          // A result of zero becomes -1, so a non-dodged hit costs at least one point.
	          if((delta=delta*10/100-red)==0){
	        	  delta=-1;
	          }
	        }
	      }
	      if(this.criticalHit){
	        this.addFloatingText(delta,null,(byte)1);
	      } else if(delta!=0){
	        this.addFloatingText(delta,null,(byte)0);
	      }
	      this.stats[0]+=delta;
	      if(this.stats[0]<=0){
	        this.addFlags(1074790400);
	      }
	      this.clampHp();
	      return true;
	    } else {
	      if(delta>0){
	        this.addFloatingText(delta,"生命+"+delta,(byte)1);
	        this.stats[0]+=delta;
	        this.clampHp();
	      }
	    }
	    return true;
	  }

  /**
   * At level 99 (stats[19]) no experience is gained; the gain is always announced on the hero.
   */
  public final void gainExp(int amount){
    if(this.stats[19]>=99){
      return;
    }
    int gained=amount*((Actor.expMultiplier>1)? Actor.expMultiplier:1);
    this.stats[35]+=gained;
    GameWorld.hero.addFloatingText(0,"经验 + "+gained,(byte)1);
  }

  /**
   * Pays rewards once per reset, and only for classes with type flag 128. Skill points come from
   * stat 21 and experience from stats[35], then one roll decides both drops.
   */
  public final void dropRewards(){
	    if(this.hasMapFlag(128)==false|| this.skillUsed){
	      return;
	    }
	    this.skillUsed=true;
	    short skillPoints;
	    if((skillPoints=this.getStat(16405))>0){
	      GameWorld.hero.stats[36]+=skillPoints;
	    }
	    int exp;
	    if((exp=this.stats[35])>0){
	      GameWorld.hero.gainExp(exp);
	    }
	    // The same roll is compared with stat 15 for the drop and with stat 17 for the trigger, so
	    // a low roll can produce both.
	    int roll=Trig.randomRange(0,100);
	    if(roll<this.getStat(16399)){
	      short actorId=this.getStat(16406);
	      short count=this.getStat(16400);
	      if (actorId>=0 && count>0){
	        // The template for the drop id (stat 22) is found or created, and its statusEffects[0]
	        // is copied into each of the count (stat 16) fragments.
	        Actor blood=this.findActor(actorId,true);
	        if(blood==null){
	          return;
	        }
	        blood.statusEffects[0]=blood.getStat(16399);
	        for(int i=0;i<count;i++){
	          Actor fragment;
	          if((fragment=Actor.spawn(actorId,this.posX,this.posY,this.getDirection()==-1))!=null){
	            fragment.statusEffects[0]=blood.statusEffects[0];
	            // Fragments scatter up to 1.25 pixels per tick sideways and 2.25 to 4 upward, with
	            // 0.5 pixels per tick squared of gravity.
	            fragment.velX=Trig.randomRange(-5,5)<<8;
	            fragment.velY=Trig.randomRange(-16,-9)<<8;
	            fragment.accelY=512;
	          }
	        }
	      }
	    }
	    if(roll<this.getStat(16401)){
	      short trigger=this.getStat(16407);
	      Actor.summonX=this.getStat(16402);
	      Actor.summonY=this.getStat(16403);
	      if(trigger>=0){
	        Actor.spawn(trigger,this.posX,this.posY,this.getDirection()==-1);
	      }
	    }
	  }

	  /**
	   * True below level 99 once experience is positive and reaches the threshold in stats[11].
	   */
	  public final boolean canLevelUp(){
	    if(this.stats[19]>=99){
	      return false;
	    }
	    if(this.stats[35]>=this.stats[11] && this.stats[35]>0){
	      return true;
	    }
	    return false;
	  }

	  /**
	   * Raises maximum hit points by 20 and stats[3] by 10 and refills both current values;
	   * stats[4] and stats[5] rise by 2, experience resets to 0 so any excess is lost, and level
	   * becomes currentLevel.
	   */
	  public final void levelUp(int currentLevel){
	    this.stats[0]=this.stats[1]+=20;

	    this.stats[2]=this.stats[3]+=10;

	    this.stats[4]+=2;

	    this.stats[5]+=2;

	    // Next threshold is 2L^2+2L+6: level 5 needs 66.
	    this.stats[11]=(short)(2*currentLevel*currentLevel+currentLevel*2+6);//经验值

	    this.stats[6]+=0;

	    this.stats[35]=0;
	    this.stats[19]=(short)currentLevel;

	    // The level is capped at 99 only for the hero.
	    if(this==GameWorld.hero){
	      if(this.stats[19]>=99){
	        this.stats[19]=99;
	        this.addFloatingText(0,"已升至最高等级",(byte)0);
	      } else{
	        this.addFloatingText(0,"升级",(byte)0);
	      }
	    }
	    this.levelChanged=true;
	    this.levelText=this.stats[19]+"";
	  }

	  /**
	   * margin widens the view horizontally and offset vertically, both in pixels.
	   */
	  public final boolean isOutsideView(int margin,int offset){
	    int px=posX>>10;
	    int py=posY>>10;
	    if(px>=Camera.viewBounds[0]-margin &&
	        px<=Camera.viewBounds[2]+margin &&
	        py>=Camera.viewBounds[1]-offset &&
	        py<=Camera.viewBounds[3]+offset){
	      return false;
	    }
	    return true;
	  }

  /**
   * Always checks against the hero. It requires facing the hero when checkPath is set, less than
   * 63 pixels vertically from this box top, a clear line to one of two points on the hero, and
   * horizontal distance within range.
   */
  public final boolean canReachTarget(int range,boolean checkPath){
    Actor target=GameWorld.hero;
    int sx=this.posX>>10;
    int sy=this.posY>>10;
    int tx=target.posX>>10;
    int ty=target.posY>>10;
    int sy0=sy+this.animation.boxData[1];
    if(checkPath){
      if((sx>tx)!=this.hasFlag(-2147483647)){
        return false;
      }
    }
    int dy=Math.abs(ty-sy0);
    if(dy>=63){
      return false;
    }
    // The two points are offset from the hero's origin by its stat entries 3 and 1.
    if(!Trig.segmentClear(sx,sy0,tx,ty+target.getStat(3))&& !Trig.segmentClear(sx,sy0,tx,ty+target.getStat(1))){
      return false;
    }
    int dx=Math.abs(sx-tx);
    if(dx<=range){
      return true;
    }
    return false;
  }

  /**
   * stats[6] is compared with a roll from Trig.randomRange(0,100).
   */
  public final boolean rollChance(){
    int roll=Trig.randomRange(0,100);
    if(roll<=this.stats[6]){
     return true;
    }
    return false;
  }
  
  public final void clampHp(){
    if(this.stats[0]<0){
      this.stats[0]=0;
    } else if(this.stats[0]>this.stats[1]){ 
      this.stats[0]=this.stats[1];
    }
  }

  public final void syncFrameSpeed(){
    this.animation.speed=this.frameTop();
  }

  /**
   * Moves the actor by its current frame's width in pixels: backward in action 4, otherwise in the
   * moveSpeed direction or the facing.
   */
  public final void applyMotionStep(){
    if(this.action==4){
      if (hasMapFlag(8)){
        pushX = (frameWidth() << 10) * (-getDirection());
        return;
      }
      posX += (frameWidth() << 10) * (-getDirection());
      return;
    }
    int moveDir = (moveSpeed == 0 ? getDirection() : moveSpeed);
    // Classes with type flag 8 move through pushX, so the next resolveCollision clips the move
    // instead of it being applied directly to posX.
    if(hasMapFlag(8)){
      pushX=(frameWidth()<<10)*moveDir;
      return;
    }
    this.posX+=(this.frameWidth()<<10)*moveDir;
  }

  /**
   * A frame height of 2 takes the animation speed from combatParams[1]; any other value stops the
   * animation.
   */
  public final void applyCombatSpeed(){
    if(this.frameHeight()==2){
      this.animation.speed=this.combatParams[1];
      return;
    }
    this.animation.speed=0;
  }

  /**
   * Knockback of combatParams[2] pixels, through pushX for classes with type flag 8.
   */
  public final void applyKnockbackStep(){
    if(this.hasMapFlag(8)){
      this.pushX=this.combatParams[2]<<10;
      return;
    }
    this.posX+=this.combatParams[2]<<10;
  }

  /**
   * Consumes the hit queued by attackTarget. The flag is cleared first so a rejected hit is not
   * retried; a landed hit then plays the reaction with speed and knockback.
   */
  public final void launchAttack(){
    if(!this.hasFlag(1082130432)){
      return;
    }
    this.clearFlags(1082130432);
    if(!this.applyHit(this.combatParams[3])){
      return;
    }
    setMotion(this.combatParams[0]);
    // Set after setMotion, which would otherwise reset it to 0.
    this.moveSpeed=this.combatParams[4];
    this.applyCombatSpeed();
    this.applyKnockbackStep();
    this.launched=true;
  }

  /**
   * Finished means the animation reports the motion's frame done and its frame timer is zero.
   */
  public final boolean isMotionFinished(){
    if(this.animation==null){
      return false;
    }
    if(!this.animation.isFrameDone(this.motionId,this.animation.frameSet)){
      return false;
    }
    if(this.animation.frameTimer!=0){
      return false;
    }
    return true;
  }

  public final boolean hasMotion(){
    if(this.frameWidth()!=0){
      return true;
    }
    return false;
  }

  /**
   * The frame accessors below read the current motion's frame in the animation's active frame set.
   */
  public final int frameLeft(){
    return this.animation.frameLeft(this.motionId,this.animation.frameSet);
  }

  public final int frameTop(){
    return this.animation.frameTop(this.motionId,this.animation.frameSet);
  }

  public final int frameWidth(){
    return this.animation.frameWidth(this.motionId,this.animation.frameSet);
  }

  public final int frameHeight(){
    return this.animation.frameHeight(this.motionId,this.animation.frameSet);
  }

  /**
   * Hook called by moveWithVelocity right after the position update.
   */
  public void onTick(){
  }

  public boolean canHit(Actor other){
    return false;
  }

  /**
   * Tests the other actor's world box against this actor's table rectangle, entries 10 to 13.
   */
  public final boolean triggerRectTouches(Actor other){
    other.fillBounds(1,Actor.scratchBox1);
    Actor.readBounds(this.actorId,Actor.scratchBox2);
    return Trig.boxesOverlap(Actor.scratchBox1,Actor.scratchBox2);
  }
}
