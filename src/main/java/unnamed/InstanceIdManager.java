/*
 * Keeps a process-wide registry, guarded by one lock, that ties each DataChannel to one integer
 * instance id and to a list of subscriber ids for that id. acquireInstanceId hands out ids from a
 * rolling counter. bindInstanceId attaches a caller-chosen id at or below 10001 and evicts any
 * channel already holding it. addSubscriber records which other ids listen to an id, and
 * findClientsByInstanceId resolves an id to its owner channel plus its subscribers' channels.
 * Everything is static, so clearAll or reset wipes the state for all callers.
 */
package unnamed;

import com.evtanix.exception.QueueFullException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**   
 * 自动分配的 id 都大于 10001, 手动绑定的 id 不能大于 10001
 */
public class InstanceIdManager {
	
	/**
	 * Last id handed out by acquireInstanceId; it starts at 10001, so the first call returns
	 * 10002, and clearAll puts it back here.
	 */
	private static int lastInstanceId = 10001;
	
	/**
	 * For each channel, an inner map that the code here always creates with exactly one entry. Its
	 * key is the channel's instance id and its value is the subscriber id list, which stays null
	 * until addSubscriber fills it; the methods read the id as the first key of that inner map.
	 */
	private static Map<DataChannel, Map<Integer, Vector<Integer>>> instanceMap=new HashMap<DataChannel, Map<Integer, Vector<Integer>>>(20);	
	
	/**
	 * Zero-length array used only as the monitor for every method that touches the static state.
	 */
	private static final byte[] lock = new byte[0];
	
	/**
	 * Holds no state of its own; every member is static.
	 */
	public InstanceIdManager(){
		
	}
	
	public static void reset(){
		InstanceIdManager.clearAll();
	}
	
	/**
	 * Returns the id the channel already holds, so repeated calls for one channel give the same
	 * id. A new channel gets the counter incremented: with lastInstanceId at 10001 it gets 10002,
	 * and at 65535 the counter wraps and the call returns 10001.
	 */
	public static int acquireInstanceId(DataChannel client) throws QueueFullException{		
		int  instanceId = 0;		
		synchronized(lock){
			Map<Integer, Vector<Integer>> channelInstanceMap = instanceMap.get(client);//保证数据唯一性,一个client只能对应一个instanceid;		
			
			if(channelInstanceMap != null && channelInstanceMap.keySet().iterator().hasNext()){
				instanceId = channelInstanceMap.keySet().iterator().next();	
			} else {
				// Capacity is counted in channels, not ids, and is only checked when a new channel
				// would be added.
				if(instanceMap.size() >= 10000){
					throw new QueueFullException("size > 10000 , need remove unused NetWorkClient");
				}
				
				if(lastInstanceId < 65535){
					++lastInstanceId;
				}else{
					lastInstanceId = 10001;
				}
				
				instanceId = lastInstanceId;
				channelInstanceMap = new HashMap<Integer, Vector<Integer>>();
				
				channelInstanceMap.put(instanceId, null);
				instanceMap.put(client, channelInstanceMap);
			}
			
			return instanceId;
		}
	}
	
	/**
	 * The range check runs before the lock is taken. Any channel currently mapped to the same id
	 * is removed first, so afterwards only this channel owns instanceID, and its subscriber list
	 * starts as null.
	 */
	public static void bindInstanceId(DataChannel client , int instanceID) throws com.evtanix.exception.Exception{
		
		if(instanceID > 10001){
			throw new com.evtanix.exception.Exception("instanceID must <= 10001");
		}
		
		synchronized(lock){			
			Map<Integer, Vector<Integer>> channelInstanceMap = null;		
			Set<DataChannel> keySet = instanceMap.keySet();
			Iterator<DataChannel> iterator = keySet.iterator();		
			for(;iterator.hasNext();){		
				DataChannel key = iterator.next();
				if(key != null){					
					channelInstanceMap = instanceMap.get(key);
					if(channelInstanceMap != null){
						int id = channelInstanceMap.keySet().iterator().next();							
						if( id == instanceID){						
							// Removing through the iterator keeps the key-set scan valid while
							// entries are dropped.
							iterator.remove();
						}
					}				
				}			
			}						
		
			channelInstanceMap = new HashMap<Integer, Vector<Integer>>();
			channelInstanceMap.put(instanceID, null);
			instanceMap.put(client, channelInstanceMap);
		}
	}
	
	/**
	 * Returns the channel's id and forgets the channel, or returns -1 if it was not registered.
	 */
	public static int releaseInstanceId(DataChannel client){
		int instanceId = -1;
		
		synchronized(lock){
			Map<Integer, Vector<Integer>> channelInstanceMap = instanceMap.get(client);
			if(channelInstanceMap != null){
				instanceId = channelInstanceMap.keySet().iterator().next();
				instanceMap.remove(client);
			}
			return instanceId;
		}
	}
	
	/**
	 * Linear scan for the channel holding instanceID. The match is also removed from the registry,
	 * so a second call with the same id returns null.
	 */
	public static DataChannel findClientByInstanceId(int instanceID){
		DataChannel findClient = null;
		synchronized(lock){
			Map<Integer, Vector<Integer>> channelInstanceMap = null;		
			Set<DataChannel> keySet = instanceMap.keySet();
			Iterator<DataChannel> iterator = keySet.iterator();		
			for(;iterator.hasNext();){		
				DataChannel key = iterator.next();
				if(key != null){					
					channelInstanceMap = instanceMap.get(key);
					if(channelInstanceMap != null && channelInstanceMap.keySet().iterator().hasNext()){
						int id = channelInstanceMap.keySet().iterator().next();							
						if( id == instanceID){	
							findClient =  key;
							iterator.remove();
							break;
						}					
					}				
				}			
			}
		}
		
		return findClient;
	}
	
	public static void clearAll(){	
		synchronized(lock){
			lastInstanceId = 10001;
			instanceMap.clear();
		}
	}
	
	/**
	 * Returns the owner channel first, followed by every channel whose id is in the owner's
	 * subscriber list. With 10003 and 10004 subscribed under 10002, the result holds the 10002
	 * channel, then those two. Returns null rather than an empty vector when no channel owns the
	 * id.
	 */
	public static Vector<DataChannel> findClientsByInstanceId(int instanceId){
		Vector<DataChannel> retVector=new Vector<DataChannel>();
		synchronized(lock){
			boolean hasFoundClient = false;
			Map<Integer, Vector<Integer>> channelInstanceMap = null;
			Vector<Integer> vectorInstanceID = null;
			Set<DataChannel> keySet = instanceMap.keySet();
			
			for(DataChannel key:keySet){	
				if(key != null){					
					channelInstanceMap = instanceMap.get(key);
					if(channelInstanceMap != null && channelInstanceMap.keySet().iterator().hasNext()){
						int id = channelInstanceMap.keySet().iterator().next();							
						if( id == instanceId){	
							retVector.add(key);
							vectorInstanceID = channelInstanceMap.get(instanceId);
							hasFoundClient = true;
							break;
						}					
					}				
				}			
			}
			
			// The second pass runs only when the owner was found and has at least one subscriber.
			if(hasFoundClient && vectorInstanceID!=null && vectorInstanceID.size() >0 ){
				Set<DataChannel> keySet1 = instanceMap.keySet();
				for(DataChannel key1:keySet1){	
					if(key1 != null){					
						channelInstanceMap = instanceMap.get(key1);
						if(channelInstanceMap != null && channelInstanceMap.keySet().iterator().hasNext()){
							int id = channelInstanceMap.keySet().iterator().next();							
							for(Integer subId:vectorInstanceID){								
								if( id == subId){
									retVector.add(key1);
								}
							}
						}				
					}			
				}
			}
			
			if(retVector.size() <=0){
				retVector = null;
			}
			return retVector;
		}
	}
	
	/**
	 * Adds subInstanceId to the list of the first channel owning instanceId. Nothing happens if no
	 * channel owns the id or if the id is already listed.
	 */
	public static void addSubscriber(int instanceId,int subInstanceId){		
		
		synchronized(lock){
			Map<Integer, Vector<Integer>> channelInstanceMap = null;		
			Set<DataChannel> keySet = instanceMap.keySet();
			Iterator<DataChannel> iterator = keySet.iterator();		
			
			for(;iterator.hasNext();){		
				DataChannel key = iterator.next();
				if(key != null){					
					channelInstanceMap = instanceMap.get(key);
					if(channelInstanceMap != null){
						int id = channelInstanceMap.keySet().iterator().next();							
						if( id == instanceId){						
							Vector<Integer> vectorInstance = channelInstanceMap.get(instanceId);
							if( vectorInstance == null){
								vectorInstance = new Vector<Integer>();
							}
							
							if(vectorInstance.contains(subInstanceId) == false){
								vectorInstance.add(subInstanceId);
								channelInstanceMap.remove(instanceId);
								channelInstanceMap.put(instanceId, vectorInstance);
								// The channel's entry is removed through the iterator and put back
								// just before the break, so the loop is left right after the map
								// changes.
								iterator.remove();
								
								instanceMap.put(key, channelInstanceMap);
							}
							break;
						}
					}				
				}			
			}
		}									
	}
	
	/**
	 * Becomes true once any channel with instanceId has subInstanceId in its list; a channel with
	 * no list is skipped and the scan goes on.
	 */
	public static boolean containsSubscriber(int instanceId,int subInstanceId){		
		boolean bRet = false;
		synchronized(lock){
			Map<Integer, Vector<Integer>> channelInstanceMap = null;		
			Set<DataChannel> keySet = instanceMap.keySet();
									
			for(DataChannel key:keySet){		
				if(key != null){					
					channelInstanceMap = instanceMap.get(key);
					if(channelInstanceMap != null){
						int id = channelInstanceMap.keySet().iterator().next();							
						if( id == instanceId){						
							Vector<Integer> vectorInstance = channelInstanceMap.get(instanceId);
							
							if(vectorInstance == null){								
								continue;
							}
							
							if(vectorInstance.contains(subInstanceId)){
								bRet = true;
								break;
							}
					 		
						}
					}				
				}			
			}
		}									
		return bRet;
	}
	
	/**
	 * Same as acquireInstanceId, but returns -1 instead of throwing when the registry is full.
	 */
	public static int acquireInstanceIdQuietly(DataChannel client){
		int instanceId = -1;
		try {
			instanceId = acquireInstanceId(client);
		} catch (QueueFullException e) {		
			e.printStackTrace();		
		}
		return instanceId;
		
	}
}
