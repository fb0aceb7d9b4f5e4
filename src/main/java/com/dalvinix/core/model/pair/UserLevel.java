package com.dalvinix.core.model.pair;

public class UserLevel {
	
	private Level level;
	private int levelUpScore;
	private Task task;
	private String todo;
	public Level getLevel() {
		return level;
	}
	public int getLevelUpScore() {
		return levelUpScore;
	}
	public Task getTask() {
		return task;
	}
	public String getTodo() {
		return todo;
	}
	public void setLevel(Level level) {
		this.level = level;
	}
	public void setLevelUpScore(int levelUpScore) {
		this.levelUpScore = levelUpScore;
	}
	public void setTask(Task task) {
		this.task = task;
	}
	public void setTodo(String todo) {
		this.todo = todo;
	}
	
	/**
	 * Groups three DoDispose entries, followChannel, like and userSave, each of which may be null
	 * when unset.
	 */
	public static class Task {
		
		private DoDispose followChannel;
		private DoDispose like;
		private DoDispose userSave;
		public DoDispose getFollowChannel() {
			return followChannel;
		}
		public DoDispose getLike() {
			return like;
		}
		public DoDispose getUserSave() {
			return userSave;
		}
		public void setFollowChannel(DoDispose followChannel) {
			this.followChannel = followChannel;
		}
		public void setLike(DoDispose like) {
			this.like = like;
		}
		public void setUserSave(DoDispose userSave) {
			this.userSave = userSave;
		}
		
		/**
		 * One task entry: a description string plus two int counters.
		 */
		public static class DoDispose {
			
			private String des;
			private int got;
			/**
			 * isDone is an int, not a boolean, so any number the source sends is kept exactly as
			 * given.
			 */
			private int isDone;
			public String getDes() {
				return des;
			}
			public int getGot() {
				return got;
			}
			public int getIsDone() {
				return isDone;
			}
			public void setDes(String des) {
				this.des = des;
			}
			public void setGot(int got) {
				this.got = got;
			}
			public void setIsDone(int isDone) {
				this.isDone = isDone;
			}
			
		}
	}
}
