/*
 * Counts the users that are currently working, against a limit of four, and queues callers that
 * are waiting for a slot. A user checks validCreate, calls added when it starts and finished when
 * it ends. Once fewer than four are working, the most recently queued caller is told through
 * onDemandAvailable and then removed from the queue.
 */
package com.garlavia.photocalendar.photoviewer;

import android.util.Log;

import java.util.ArrayList;

	public class StackManager{
		int count = 0;
		private static final int POOL_SIZE = 4;
		ArrayList<ManagedStack> demanders = new ArrayList<ManagedStack>();
		
		public interface ManagedStack{
			void onDemandAvailable();
		}
		
		ArrayList<ManagedStack> workingStack=new ArrayList<ManagedStack>();
		
		public StackManager(){
		count = 0;
		}
		public synchronized void added(ManagedStack ms){
			 workingStack.add(ms);
			 Log.d("Added COUNT",""+workingStack.size());
		}

		public synchronized void finished(ManagedStack ms){
			 workingStack.remove(ms);
			 Log.d("finished COUNT",""+workingStack.size());
			 if(workingStack.size()<POOL_SIZE){
				 noticeToDemander();
			 }
		}
		
		public int getCount(){
		return workingStack.size();
		}
		
		public synchronized boolean validCreate(){
			Log.d("Valid COUNT",""+workingStack.size());
			if(workingStack.size()<POOL_SIZE){
				return true;
			}
			return false;
		}
		
		// Queues a waiting caller, keeping at most POOL_SIZE of them
		public synchronized void addDemander(ManagedStack obj){
			int size = demanders.size();
			
			demanders.add(obj);
			// Adding a fifth caller drops the oldest one, so the queue never holds more than four.
			if(size>=POOL_SIZE){
				demanders.remove(0);
			}
			Log.d("Demander",""+String.valueOf(demanders.get(0)));
		}
		
		// Wakes the most recently queued caller
		private void noticeToDemander(){
			int last = demanders.size()-1; 
			if(demanders.size()>0){
			 demanders.get(last).onDemandAvailable();
			 demanders.remove(last);
			}
		}
		
		
	}
